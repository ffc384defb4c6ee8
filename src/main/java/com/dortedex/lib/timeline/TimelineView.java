/*
 * The playback timeline: a horizontal time axis whose center marks the time shown in the video.
 * The user drags and flings it to move in time and pinches it to zoom; each lane (one per
 * TimeboxResource) shows the event bars of the timeboxes loaded around the visible span. Playback
 * moves it forward through setCenterTimeSyncronizedAnimation, which paces the movement against
 * the frame timestamps. It marks a punch-in and punch-out span for exports, and reports time
 * changes, user interaction and timebox progress to its listeners.
 */
package com.dortedex.lib.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiEvent;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every change of the center, whether from dragging, flinging, playback, a center animation or a
 * direct set, goes through moveCenterTime, which is the one place time listeners hear
 * onTimeChanged and onEndTimeReached. All positions, zoom and punch times live in timeDefinition.
 */
public class TimelineView extends View {

    /** When false, no scrub events are looked up while the timeline is dragged. */
    public static boolean scrubbingEnabled = true;

    /**
     * getTenMinutesWidthInPixels turns this into the on-screen width of ten minutes, which is
     * passed to the timebox manager with each load. At the default hour across 1080 px, that is
     * 180 px.
     */
    private static final long TEN_MINUTES_MILLIS = 10 * 60 * 1000L;
    /**
     * Used only when no positive interval was saved by saveCenterTimeAndWidth.
     */
    private static final long DEFAULT_VISIBLE_INTERVAL_MILLIS = 60 * 60 * 1000L;
    /**
     * onScale clamps the visible interval between this minimum and the maximum below.
     */
    private static final long MIN_VISIBLE_INTERVAL_MILLIS = 60 * 1000L;
    private static final long MAX_VISIBLE_INTERVAL_MILLIS = 7 * 24 * 60 * 60 * 1000L;
    /** How far back the timeline reaches: as long as stored timeboxes are kept (60 days). */
    private static final long HISTORY_MILLIS = 60L * 24 * 60 * 60 * 1000;
    /**
     * The delay between center animation steps, and the base amount of video time each playback
     * step covers before playbackSpeed scales it.
     */
    private static final long ANIMATION_FRAME_MILLIS = 16;
    /**
     * The length of an animateCenterTime movement, measured in wall-clock time.
     */
    private static final long CENTER_ANIMATION_MILLIS = 300;

    /** Position kept by saveCenterTimeAndWidth for the next timeline that is created. */
    private static long savedCenterTime = -1;
    /**
     * Both saved values are static, so they outlive the view and are shared by every TimelineView
     * in the process. The value -1 means nothing was saved, and the constructor uses a value only
     * when it is positive.
     */
    private static long savedVisibleInterval = -1;

    /**
     * Holds the center, the visible interval, the start and end boundaries and the punch times.
     * Every time getter of this view reads from it.
     */
    private final TimeDefinition timeDefinition;
    private final TimeboxManager timeboxManager;
    /**
     * Fed frame timestamps by setCenterTimeSyncronizedAnimation, and asked by
     * playAnimationRunnable for each step's delta and delay.
     */
    private final PlayAnimationState playAnimationState = new PlayAnimationState();
    private final DecelerationHandler decelerationHandler;
    /**
     * Every animation step and timebox dispatch is posted here, so position changes and listener
     * calls run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback loop
     * without breaking the iteration.
     */
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineUserInteractionListener> userInteractionListeners = new CopyOnWriteArrayList<>();
    private final List<TimeboxStatusChangedListener> timeboxStatusChangedListeners = new CopyOnWriteArrayList<>();
    private final List<CurrentTimeboxStatusChangedListener> currentTimeboxStatusChangedListeners = new CopyOnWriteArrayList<>();
    /** Per lane, start times of the timeboxes asked for through requestATimeBox and not yet fetched. */
    private final Map<EventSource, Set<Long>> requestedTimeboxStarts = new ConcurrentHashMap<>();

    private final Paint backgroundPaint = new Paint();
    private final Paint futurePaint = new Paint();
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventPaint = new Paint();
    private final Paint loadingPaint = new Paint();
    private final Paint centerPaint = new Paint();
    private final Paint punchPaint = new Paint();
    /**
     * The dp-to-pixel factor used for stroke widths, gaps, label spacing and the tap span.
     */
    private final float density;

    private TimeZone timeZone = TimeZone.getDefault();
    private float playbackSpeed = 1f;
    /**
     * Pairs the start and stop callbacks. Many scroll events make one interaction, which starts
     * once and finishes once.
     */
    private boolean userInteractionOngoing;
    /**
     * Set by onScale, and reported as a single onTimelineZoomed when the interaction finishes.
     */
    private boolean zoomed;
    private boolean punchInOutMode;
    /**
     * Keeps setCenterTimeSyncronizedAnimation from posting a second playback loop while one is
     * queued.
     */
    private boolean playAnimationRunning;
    /**
     * Makes onEndTimeReached fire once per arrival at the end. It is cleared when the center moves
     * back or updateEndTime moves the boundary.
     */
    private boolean endTimeReported;
    /**
     * Rebuilt on every draw and kept so the last drawn markers can be handed to TestDebugSupport.
     */
    private TimeIntervalMarkers timeIntervalMarkers;
    /** The running animateCenterTime animation, or null. */
    private Runnable centerAnimation;

    /**
     * One step of playback movement: it moves the center by the delta the pace state gives, then
     * posts itself again.
     */
    private final Runnable playAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // When the pace state has nothing left, the loop ends and the time listeners hear that
            // the animation stopped. The next timestamp can start the loop again.
            if (!playAnimationState.hasMillis()) {
                playAnimationRunning = false;
                notifyAnimationStopped();
                return;
            }
            // The step asks for one frame of video time scaled by speed. At 2x, that is 32 ms of
            // video time per step.
            long delta = playAnimationState.getDelta(ANIMATION_FRAME_MILLIS * playbackSpeed);
            moveCenterTime(timeDefinition.getCenterTimeMillis() + delta);
            // The delay is divided by the speed. For example, a getDelay result of 16 at speed 2
            // posts the next step after 8 ms. A result below 1 is raised to 1 ms.
            long delay = Math.max(1, (long) (playAnimationState.getDelay(delta) / playbackSpeed));
            mainHandler.postDelayed(this, delay);
        }
    };

    /**
     * Handed to the timebox manager, which calls it for each status change. From there the change
     * reaches dispatchTimeboxStatusChanged on the main thread.
     */
    private final TimeboxStatusChangedListener timeboxStatusListener = new TimeboxStatusChangedListener() {
        @Override
        public void onTimeboxStatusChanged(UiTimebox uiTimebox) {
            // Timeboxes are loaded on worker threads; listeners and drawing run on the main thread.
            mainHandler.post(() -> dispatchTimeboxStatusChanged(uiTimebox));
        }
    };

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read first because the paint setup below scales strokes and text by it.
        density = getResources().getDisplayMetrics().density;
        // The clock is read once, so the fallback center and the end boundary agree. The timeline
        // then reaches HISTORY_MILLIS back from this moment and ends at it.
        long now = System.currentTimeMillis();
        // With nothing saved, the view opens with a one-hour span centered on now.
        long interval = savedVisibleInterval > 0 ? savedVisibleInterval : DEFAULT_VISIBLE_INTERVAL_MILLIS;
        long center = savedCenterTime > 0 ? savedCenterTime : now;
        timeDefinition = new TimeDefinition(center, interval, now - HISTORY_MILLIS, now);
        timeboxManager = new TimeboxManager(timeboxStatusListener);
        playAnimationState.clearAnimationData();
        // translate turns a pixel distance into time at the current zoom, moving the center back
        // by deltaX pixels' worth. At 3333.3 ms per pixel, a deltaX of 30 moves it 100 000 ms
        // earlier.
        decelerationHandler = new DecelerationHandler(new DecelerationHandler.DecelerationCallback() {
            @Override
            public void translate(float deltaX, float deltaY) {
                moveCenterTime(timeDefinition.getCenterTimeMillis() - (long) (deltaX * getMillisPerPixel()));
            }

            // Ends the interaction a fling started, because onTouchEvent leaves it open while the
            // deceleration is moving.
            @Override
            public void stopped() {
                finishUserInteraction();
            }
        }, mainHandler);
        // Both detectors are fed by onTouchEvent, with the scale detector first.
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);

        backgroundPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        futurePaint.setColor(Color.rgb(0x42, 0x42, 0x42));
        tickPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        tickPaint.setStrokeWidth(density);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        eventPaint.setColor(Color.rgb(0x29, 0xB6, 0xF6));
        loadingPaint.setColor(Color.rgb(0x61, 0x61, 0x61));
        centerPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        centerPaint.setStrokeWidth(2 * density);
        punchPaint.setColor(Color.argb(0x66, 0xFF, 0xC1, 0x07));
    }

    // Time

    public long getCenterTime() {
        return timeDefinition.getCenterTimeMillis();
    }

    /**
     * Moves the center to the given time (kept within the timeline) and stops playback's movement.
     * A running center animation ends here, and the time listeners are told that it has stopped.
     */
    public void setCenterTime(long centerTime) {
        // Read before stopPlayAnimation, which sets centerAnimation to null. Reading it afterwards
        // would always give false, and listeners would never hear that the interrupted animation
        // stopped.
        boolean animating = centerAnimation != null;
        // Stopping first keeps a queued playback or animation step from overwriting the new center
        // right after it is set.
        stopPlayAnimation();
        moveCenterTime(centerTime);
        if (animating) {
            notifyAnimationStopped();
        }
    }

    /**
     * Moves the center to the given time in a short animation and tells the time listeners when it
     * has got there.
     */
    public void animateCenterTime(long centerTime) {
        // Cancels earlier playback movement or a center animation, so the new animation starts
        // from wherever that movement left the center.
        stopPlayAnimation();
        final long from = getCenterTime();
        final long startedAt = System.currentTimeMillis();
        centerAnimation = new Runnable() {
            @Override
            public void run() {
                // Elapsed wall-clock time over 300 ms, capped at 1. For example, 150 ms in, a move
                // from 0 to 10 000 gives fraction 0.5 and center 5 000. The cap makes the last
                // step land exactly on the target.
                float fraction = Math.min(1f, (System.currentTimeMillis() - startedAt) / (float) CENTER_ANIMATION_MILLIS);
                moveCenterTime(from + (long) ((centerTime - from) * fraction));
                if (fraction < 1f) {
                    mainHandler.postDelayed(this, ANIMATION_FRAME_MILLIS);
                } else {
                    // Cleared before notifying, so a listener that calls setCenterTime does not
                    // get a second stop report.
                    centerAnimation = null;
                    notifyAnimationStopped();
                }
            }
        };
        // The first step is posted rather than run, so it happens on the main thread after the
        // current work.
        mainHandler.post(centerAnimation);
    }

    /**
     * Called when the playback loop runs dry, when a center animation reaches its target, and when
     * setCenterTime interrupts one.
     */
    private void notifyAnimationStopped() {
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onTimelineAnimationStopped();
        }
    }

    /**
     * Moves the center with the played video: timestampMillis is the time played since the first
     * frame, whose time the center was set to. The movement is paced so that it stays smooth when
     * frames arrive unevenly.
     */
    public void setCenterTimeSyncronizedAnimation(long timestampMillis) {
        // Every timestamp feeds the pace state. The loop is posted only when it is not already
        // running and the state says it should start.
        playAnimationState.update(timestampMillis);
        if (!playAnimationRunning && playAnimationState.shouldStart()) {
            playAnimationRunning = true;
            mainHandler.post(playAnimationRunnable);
        }
    }

    /** Stops playback's movement and a running center animation. */
    public void stopPlayAnimation() {
        mainHandler.removeCallbacks(centerAnimation);
        centerAnimation = null;
        // Both pending runnables leave the queue before the flags are reset, so neither can run
        // one more step afterwards.
        mainHandler.removeCallbacks(playAnimationRunnable);
        playAnimationRunning = false;
        // The pace state gets timestamp 0, the value of a first frame, before playback feeds it
        // again.
        playAnimationState.update(0);
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        // A zero or negative speed falls back to 1x. The speed divides each step's delay, so a
        // speed of 0 would push the next step out indefinitely.
        this.playbackSpeed = playbackSpeed > 0 ? playbackSpeed : 1f;
    }

    public long getStartTime() {
        return timeDefinition.getStartTimeBoundaryMillis();
    }

    public long getEndTime() {
        return timeDefinition.getEndTimeBoundaryMillis();
    }

    public long getVisibleStartTime() {
        return timeDefinition.getVisibleStartTimeMillis();
    }

    public long getVisibleEndTime() {
        return timeDefinition.getVisibleEndTimeMillis();
    }

    public boolean isAtEndTime() {
        // True once the center has reached the end boundary. Because the boundary is fixed until
        // updateEndTime, it stays true while the center sits there.
        return getCenterTime() >= getEndTime();
    }

    /** Moves the end of the timeline to now (and its start along with it). */
    public void updateEndTime(boolean redraw) {
        long now = System.currentTimeMillis();
        // The whole window shifts, so the timeline keeps the same length of history.
        timeDefinition.setTimeBoundaries(now - HISTORY_MILLIS, now);
        // Once the boundary moves to now, the center may lie behind the end again, so the next
        // arrival is reported anew.
        endTimeReported = false;
        if (redraw) {
            invalidate();
        }
    }

    public float getMillisPerPixel() {
        int width = getWidth();
        // Before layout the width is 0, and 1 is used instead to avoid dividing by zero. One hour
        // over 1080 px gives 3333.3 ms per pixel.
        return timeDefinition.getVisibleTimeIntervalMillis() / (float) (width > 0 ? width : 1);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        invalidate();
    }

    /** Keeps the center time and zoom for the next timeline that is created. */
    public void saveCenterTimeAndWidth() {
        // Stored in static fields and read by the next constructor.
        savedCenterTime = getCenterTime();
        savedVisibleInterval = timeDefinition.getVisibleTimeIntervalMillis();
    }

    /** Jumps to the next and previous events may leave the visible span. */
    public boolean findEventOutsideVisibleTimeline() {
        // Always true, whatever the state of the view.
        return true;
    }

    public boolean isUserInteractionOngoing() {
        return userInteractionOngoing;
    }

    // Punch in and out

    public void enablePunchInOutMode() {
        punchInOutMode = true;
        // Defaults are set only when either punch time is unset (0 or less). The defaults span
        // half the visible interval around the center. With one hour visible, punch-in falls 15
        // minutes before the center and punch-out 15 minutes after, or at the end boundary if that
        // is sooner.
        if (timeDefinition.getPunchInTimeMillis() <= 0 || timeDefinition.getPunchOutTimeMillis() <= 0) {
            long quarter = timeDefinition.getVisibleTimeIntervalMillis() / 4;
            timeDefinition.setPunchInTimeMillis(getCenterTime() - quarter);
            timeDefinition.setPunchOutTimeMillis(Math.min(getEndTime(), getCenterTime() + quarter));
        }
        invalidate();
    }

    public void disablePunchInOutMode() {
        punchInOutMode = false;
        invalidate();
    }

    /** Sets the punch-in time to the center time. */
    public void setPunchInTime() {
        setPunchInTime(getCenterTime());
    }

    /** Sets the punch-out time to the center time. */
    public void setPunchOutTime() {
        setPunchOutTime(getCenterTime());
    }

    public void setPunchInTime(long punchInTime) {
        timeDefinition.setPunchInTimeMillis(punchInTime);
        invalidate();
    }

    public void setPunchOutTime(long punchOutTime) {
        timeDefinition.setPunchOutTimeMillis(punchOutTime);
        invalidate();
    }

    public long getPunchInTime() {
        return getPunchInTimeInMillis();
    }

    public long getPunchOutTime() {
        return getPunchOutTimeInMillis();
    }

    public long getPunchInTimeInMillis() {
        return timeDefinition.getPunchInTimeMillis();
    }

    public long getPunchOutTimeInMillis() {
        return timeDefinition.getPunchOutTimeMillis();
    }

    // Timeboxes

    public void addTimeboxResource(TimeboxResource timeboxResource) {
        // Unlike removal, adding a resource does not ask for a redraw here.
        timeboxManager.addTimeboxResource(timeboxResource);
    }

    public void removeTimeboxResource(EventSource eventSource) {
        timeboxManager.removeTimeboxResource(eventSource);
        invalidate();
    }

    /** Cancels and drops every timebox and resource. */
    public void cancelTimeboxes() {
        timeboxManager.clearTimeboxes();
        // Pending requests are dropped too, so no onTimeboxFetched is sent for boxes that were
        // cancelled.
        requestedTimeboxStarts.clear();
        invalidate();
    }

    /**
     * Loads the timeboxes around the visible span that are missing and drops those that left it;
     * with replaceBorderTimeboxes, boxes reaching past the end are fetched again.
     */
    public void updateUiTimeboxes(boolean replaceBorderTimeboxes) {
        // Passes the current ten-minute width so the manager works at the current zoom.
        timeboxManager.updateUiTimeboxes(timeDefinition, getTenMinutesWidthInPixels(), true,
                replaceBorderTimeboxes, false);
        invalidate();
    }

    /**
     * Loads the timeboxes of one lane between start and end even when they are not visible. Once
     * one is done, the timebox listeners are told through onTimeboxFetched.
     */
    public void requestATimeBox(long start, long end, long endTimeBoundary, boolean isPartial,
                                EventSource eventSource) {
        // The starts are recorded before fetchTimebox is called, so they are in place when the
        // finished box's status is dispatched.
        Set<Long> requestedStarts = requestedTimeboxStarts.computeIfAbsent(eventSource,
                source -> ConcurrentHashMap.newKeySet());
        // Each timebox start in the span, as TimelineUtil computes it, is recorded.
        // dispatchTimeboxStatusChanged later matches a finished box's start against these keys.
        for (long key : TimelineUtil.findTimeboxStartTimeKeys(start, end, endTimeBoundary)) {
            requestedStarts.add(key);
        }
        timeboxManager.fetchTimebox(start, end, endTimeBoundary, getTenMinutesWidthInPixels(),
                isPartial, eventSource);
    }

    /** The status of the lane's timebox under the center, UNKNOWN when there is none. */
    public TimeboxStatus getCurrentTimeboxStatus(EventSource eventSource) {
        // Looks up the lane's box at the center time.
        UiTimebox uiTimebox = timeboxManager.getTimebox(getCenterTime(), eventSource);
        return uiTimebox == null ? TimeboxStatus.UNKNOWN : uiTimebox.getStatus();
    }

    private float getTenMinutesWidthInPixels() {
        // At 3333.3 ms per pixel, this gives 180 px.
        return TEN_MINUTES_MILLIS / getMillisPerPixel();
    }

    private void dispatchTimeboxStatusChanged(UiTimebox uiTimebox) {
        // Every status change reaches the general listeners first, loading or done.
        for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
            listener.onTimeboxStatusChanged(uiTimebox);
        }
        // The box's lane is the one that holds this very box; another lane may have asked for a
        // box with the same start.
        long middle = uiTimebox.start + (uiTimebox.end - uiTimebox.start) / 2;
        for (Map.Entry<EventSource, Set<Long>> lane : requestedTimeboxStarts.entrySet()) {
            // remove returns true only the first time, so each requested start yields a single
            // onTimeboxFetched. Later status changes of the same box are not reported as fetched
            // again.
            if (uiTimebox.isDone() && timeboxManager.getTimebox(middle, lane.getKey()) == uiTimebox
                    && lane.getValue().remove(uiTimebox.start)) {
                for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
                    listener.onTimeboxFetched(uiTimebox);
                }
            }
        }
        // Only a box that overlaps the center time reaches the current-timebox listeners.
        if (timeboxManager.isTimeboxOverlapping(uiTimebox, getCenterTime())) {
            for (CurrentTimeboxStatusChangedListener listener : currentTimeboxStatusChangedListeners) {
                listener.onCurrentTimeboxStatusChanged(uiTimebox);
            }
        }
        // Redraws so a box that finished loading switches from grey to its event bars.
        invalidate();
    }

    // Listeners

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        userInteractionListeners.add(listener);
    }

    public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
        userInteractionListeners.remove(listener);
    }

    public void addTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.add(listener);
    }

    public void removeTimeboxStatusChangedListener(TimeboxStatusChangedListener listener) {
        timeboxStatusChangedListeners.remove(listener);
    }

    public void addCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
        currentTimeboxStatusChangedListeners.add(listener);
    }

    public void removeCurrentTimeboxStatusChangedLister(CurrentTimeboxStatusChangedListener listener) {
        currentTimeboxStatusChangedListeners.remove(listener);
    }

    // Movement

    private void moveCenterTime(long centerTime) {
        // The old center is kept so listeners hear only real changes. A move that ends where it
        // started notifies nobody.
        long previous = timeDefinition.getCenterTimeMillis();
        long kept = timeDefinition.setCenterTimeMillis(centerTime);
        if (kept != previous) {
            for (TimeChangedListener listener : timeChangedListeners) {
                listener.onTimeChanged(kept);
            }
            invalidate();
        }
        // Checked even when the center did not change, because a move clamped at the end still has
        // to count as an arrival.
        if (kept >= getEndTime()) {
            if (!endTimeReported) {
                endTimeReported = true;
                for (TimeChangedListener listener : timeChangedListeners) {
                    listener.onEndTimeReached();
                }
            }
        } else {
            endTimeReported = false;
        }
    }

    private void startUserInteraction() {
        // Only the first call of a gesture counts, because onScroll calls this for every move.
        if (userInteractionOngoing) {
            return;
        }
        userInteractionOngoing = true;
        // Playback is stopped so its steps do not fight the user's drag.
        stopPlayAnimation();
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            listener.onUserInteractionStarted();
        }
    }

    /**
     * Called on touch up or cancel when no fling is moving, and from the deceleration's stopped
     * callback.
     */
    private void finishUserInteraction() {
        if (!userInteractionOngoing) {
            return;
        }
        userInteractionOngoing = false;
        // Timeboxes are reloaded once for the final position, not on every scroll step.
        updateUiTimeboxes(false);
        if (zoomed) {
            zoomed = false;
            // The zoom is reported before onTimelineStopped, and only if a pinch happened during
            // this interaction.
            for (TimelineUserInteractionListener listener : userInteractionListeners) {
                listener.onTimelineZoomed();
            }
        }
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
            listener.onTimelineStopped();
        }
    }

    private long timeAtX(float x) {
        // On a 1080 px view showing one hour, x = 540 gives the visible start plus 30 minutes,
        // which is the center.
        return getVisibleStartTime() + (long) (x * getMillisPerPixel());
    }

    private float xAtTime(long time) {
        // Times outside the visible span give x below 0 or beyond the width.
        return (time - getVisibleStartTime()) / getMillisPerPixel();
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch catches a running fling.
            if (decelerationHandler.isMoving()) {
                decelerationHandler.stopAnimation();
            }
            // Returning true lets the detector go on to report scrolls and flings for this
            // gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Ignored while a pinch is in progress, so zooming does not also pan.
            if (scaleGestureDetector.isInProgress()) {
                return false;
            }
            startUserInteraction();
            // distanceX is the previous x minus the current x, so dragging left moves the center
            // later. At 3333.3 ms per pixel, 10 px moves it 33 333 ms.
            moveCenterTime(getCenterTime() + (long) (distanceX * getMillisPerPixel()));
            for (TimelineUserInteractionListener listener : userInteractionListeners) {
                listener.onTimelineScrolled((int) distanceX);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startUserInteraction();
            // Only the horizontal velocity is used; the vertical one is passed as 0.
            decelerationHandler.startAnimation(velocityX, 0);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap covers the span under a fingertip (48dp) around the tapped point.
            long halfFinger = (long) (24 * density * getMillisPerPixel());
            // At 3333.3 ms per pixel and density 2, halfFinger is 160 000 ms, so the click covers
            // 320 s around the tapped time.
            long time = timeAtX(e.getX());
            for (TimelineUserInteractionListener listener : userInteractionListeners) {
                listener.onTimelineClick(time - halfFinger, time + halfFinger);
            }
            return true;
        }
    };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startUserInteraction();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A factor above 1 (fingers spreading) shrinks the interval and zooms in. For example,
            // one hour divided by 1.25 gives 48 minutes, which is then clamped to the allowed
            // range.
            long interval = (long) (timeDefinition.getVisibleTimeIntervalMillis() / detector.getScaleFactor());
            timeDefinition.setVisibleTimeIntervalMillis(
                    Math.max(MIN_VISIBLE_INTERVAL_MILLIS, Math.min(MAX_VISIBLE_INTERVAL_MILLIS, interval)));
            zoomed = true;
            invalidate();
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first, so isInProgress is already current when the gesture
        // detector calls onScroll.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onFling has already run for this up event, so a started fling is moving here. The
        // interaction is then left for the deceleration's stopped callback to finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !decelerationHandler.isMoving()) {
            finishUserInteraction();
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    // Drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the milliseconds per pixel, so the timeboxes are reloaded for it.
        updateUiTimeboxes(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        float endX = xAtTime(getEndTime());
        if (endX < width) {
            // The span past the end boundary is shaded. If the end lies before the visible start,
            // endX is negative and the whole width is shaded.
            canvas.drawRect(Math.max(0, endX), 0, width, height, futurePaint);
        }

        // Time axis: ticks and labels along the top.
        float labelBaseline = labelPaint.getTextSize() + 2 * density;
        // The lanes start just below the tick marks.
        float lanesTop = labelBaseline + 6 * density;
        // Rebuilt every frame with ticks at least 80 dp apart. At 3333.3 ms per pixel and density
        // 2 (160 px), 5 minutes spans 90 px and 10 minutes spans 180 px, so the ticks fall every
        // 10 minutes.
        timeIntervalMarkers = new TimeIntervalMarkers(getVisibleStartTime(), getVisibleEndTime(),
                getMillisPerPixel(), 80 * density, timeZone);
        List<Long> times = timeIntervalMarkers.getTimes();
        List<String> labels = timeIntervalMarkers.getLabels();
        for (int i = 0; i < times.size(); i++) {
            float x = xAtTime(times.get(i));
            // Each tick runs from just under its label down to the top of the lanes.
            canvas.drawLine(x, labelBaseline + 2 * density, x, lanesTop, tickPaint);
            canvas.drawText(labels.get(i), x, labelBaseline, labelPaint);
        }

        // Lanes: loading timeboxes grey, event bars coloured.
        Collection<UiTimebox> timeboxes = timeboxManager.getAllTimeboxes();
        float lanesHeight = height - lanesTop;
        for (UiTimebox uiTimebox : timeboxes) {
            // Boxes outside the visible span are skipped before any measuring.
            if (!timeDefinition.isVisible(uiTimebox.start, uiTimebox.end)) {
                continue;
            }
            // The lane area is split evenly by lane count, with 1 as the floor. For example, three
            // lanes on 150 px get 50 px each, minus a 1 dp gap above and below.
            float laneHeight = lanesHeight / Math.max(1, uiTimebox.getNumberOfLanes());
            float top = lanesTop + uiTimebox.getLane() * laneHeight + density;
            float bottom = top + laneHeight - 2 * density;
            if (!uiTimebox.isDone()) {
                // A loading box is drawn only up to the end boundary, so it does not cover the
                // shaded future.
                canvas.drawRect(xAtTime(uiTimebox.start), top, xAtTime(Math.min(uiTimebox.end, getEndTime())),
                        bottom, loadingPaint);
                continue;
            }
            for (UiEvent uiEvent : uiTimebox.getUiEvents()) {
                if (timeDefinition.isVisible(uiEvent.start, uiEvent.end)) {
                    float left = xAtTime(uiEvent.start);
                    // Events are drawn at least 1 dp wide, so an instant event stays visible at
                    // any zoom.
                    float right = Math.max(left + density, xAtTime(uiEvent.end));
                    canvas.drawRect(left, top, right, bottom, eventPaint);
                }
            }
        }

        if (punchInOutMode) {
            // The punch span is drawn over the event bars.
            canvas.drawRect(xAtTime(getPunchInTimeInMillis()), 0, xAtTime(getPunchOutTimeInMillis()),
                    height, punchPaint);
        }
        // The center line is drawn last, so it stays on top of everything.
        canvas.drawLine(width / 2f, 0, width / 2f, height, centerPaint);

        TestDebugSupport.getInstance().updateViewTag(this, timeDefinition, timeIntervalMarkers,
                timeboxes, punchInOutMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the fling and the playback loop stop, so queued steps no longer move a view
        // that has left the window.
        decelerationHandler.stopAnimation();
        mainHandler.removeCallbacks(playAnimationRunnable);
        playAnimationRunning = false;
    }
}
