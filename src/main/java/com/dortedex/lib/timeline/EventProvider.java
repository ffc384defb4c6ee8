/*
 * Tracks which event a timeline should play, which event sits under the scrub position, and which
 * events can be jumped to forward and backward, and sends each change to registered
 * EventProviderListeners. Timeline callbacks (time ticks, user interaction, timebox status) start
 * asynchronous EventFinder searches. Their results come back through eventFinderListener and the
 * two jump-playlist listeners, which update the shared state and notify listeners. In bounded mode
 * all searches stay inside the visible timeline. When jumping outside the visible timeline is
 * allowed, the code instead steps through fixed 14400000 ms timeboxes, caches each TimeboxDb by
 * start time, and uses objectLock to coordinate currentTimebox and the in-flight step targets.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * It keeps track of the current time, the current event, provided from the
 * prioritized watch event list, as well as the current scrub event and list of
 * events for jumping to previous or next event.
 */
public class EventProvider {

    /**
     * isCloseToEndOfEvent treats the center as near the current event's end when it is within 2000
     * ms on either side of it.
     */
    private static final int EVENT_END_TIME_MARGIN_MILLIS    = 2000;
    /**
     * Backward searches end 2000 ms before the center. An interval search that starts after a
     * finishing event skips this much past its end. onTimeChanged waits this long past an event's
     * start before moving it to the backward playlist.
     */
    private static final int EVENT_START_TIME_MARGIN_MILLIS  = 2000;
    // Maximum number of time boxes to search forward or backward from the current time box for a jump event.
    private static final int MAXIMUM_TIMEBOX_FETCH = 42;
    /**
     * The default {@link EventDb} comparator compares the start times and returns the
     * {@link EventDb} that starts earliest.
     */
    private static final Comparator<EventDb> DEFAULT_START_TIME_COMPARATOR =
            Comparator.comparingLong(EventDb::getStartTimeMillis);
    /**
     * The default {@link EventDb} comparator compares the UiEventTypes.
     */
    private static final Comparator<EventDb> DEFAULT_EVENT_PRIORITY_COMPARATOR =
            Comparator.comparing(EventDb::getUiEventType);
    /**
     * Orders cached timeboxes earliest first, so getEarliestEventInTimeBoxInterval takes events
     * from the earliest box that has any.
     */
    private static final Comparator<TimeboxDb> TIMEBOX_DB_COMPARATOR =
            Comparator.comparingLong(TimeboxDb::getStartTimeMillis);

    /**
     * Index 0 is always the next jump target. The synchronized wrapper makes single calls atomic,
     * but a check followed by a get or remove is two separate calls.
     */
    private final List<EventDb> forwardJumpPlaylist = Collections.synchronizedList(new ArrayList<>());
    /**
     * The last element is the previous-jump target, because jumpToPreviousEvent removes index
     * size-1. updateBackPlaylist keeps the list sorted with the jump comparator.
     */
    private final List<EventDb> backwardJumpPlaylist = Collections.synchronizedList(new ArrayList<>());
    /**
     * Replaced as a whole, in place, each time an export search returns.
     */
    private final List<EventDb> exportEvents = Collections.synchronizedList(new ArrayList<>());
    private EventDb currentEvent;
    private EventDb currentScrubEvent;
    /**
     * The timebox the jump playlists were built from. Forward and backward stepping offset it by
     * attempt * 14400000 ms. Null means the next updateEvents or timebox callback must establish a
     * new one.
     */
    private TimeboxDb currentTimebox = null;
    /**
     * Non-null while a backward multi-timebox search is in progress. It holds the box being
     * searched and is reset to null when the search completes or is cancelled.
     */
    private UiTimebox previousTimeboxInTime;
    /**
     * The forward counterpart of previousTimeboxInTime. onTimeboxFetched compares its start with
     * each fetched UI timebox to resume stepping.
     */
    private UiTimebox nextTimeboxInTime;
    private final Object objectLock = new Object();
    /**
     * Number of timeboxes already stepped past currentTimebox. Zero means no stepping is under
     * way, and it is capped through MAXIMUM_TIMEBOX_FETCH.
     */
    private int findJumpToNextAttempt = 0;
    private int findJumpToPreviousAttempt = 0;
    /**
     * Set only by the user-interaction listener. onTimelineAnimationStopped reads it to skip
     * refreshes while the user is still dragging.
     */
    private boolean userInteractionOngoing = false;
    /**
     * Start times of UI timeboxes that reported ERROR. A step whose target start is in this list
     * ends the search instead of fetching. An entry is removed when the same timebox later reports
     * DONE.
     */
    private final ArrayList<Long> faultyTimeboxStartTimes = new ArrayList<>();
    /**
     * Set when a playlist request is issued and cleared when the chain completes or is cancelled.
     * While it is true, new update requests are ignored, so only one request is in flight per
     * direction.
     */
    private boolean isForwardPlaylistLoading;
    private boolean isBackwardPlaylistLoading;
    /**
     * Keyed by timebox start in ms. timeboxRetrievedFromCache looks up an exact start, and
     * getCachedTimebox matches any box containing a time. Cleared by invalidateEvents and cleanup.
     */
    private final Map<Long, TimeboxDb> cachedTimeboxDbMap = new ConcurrentHashMap<>();
    /**
     * The most recent interval search, cancelled with interruption at the start of each
     * findNextEventAsync call.
     */
    private Future<?> playableEventTask;
    /**
     * A single thread, so interval searches run one at a time in submission order.
     */
    private final SafeExecutorService playableEventExecutor =
            new SafeExecutorService(Executors.newSingleThreadExecutor());
    private SafeExecutorService timeboxForwardExecutor;
    private SafeExecutorService timeboxBackwardExecutor;

    /**
     * Shared by the playable and scrub finders and by the timebox fetches from updateEvents and
     * onTimeboxFetched. Every playable, scrub, export and current-timebox result arrives here.
     */
    private final EventFinder.EventFinderListener eventFinderListener = new EventFinder.EventFinderListener() {

        @Override
        public void onEventToPlayFound(final EventDb event) {
            // In outside mode a result that arrives while the timeline's current timebox is still
            // loading (not DONE, ERROR or UNKNOWN) is discarded. currentEvent is left as it was
            // and no listener is notified.
            if (allowJumpOutsideVisibleTimeline) {
                boolean isTimeboxStatusUnqualified = timeline.getCurrentTimeboxStatus(eventSource) != TimeboxStatus.DONE
                        && timeline.getCurrentTimeboxStatus(eventSource) != TimeboxStatus.ERROR
                        && timeline.getCurrentTimeboxStatus(eventSource) != TimeboxStatus.UNKNOWN;

                if (isTimeboxStatusUnqualified) {
                    AxisLog.d("The current time box has not yet done loading, wait for completion ");
                    return;
                }
                currentEvent = event;
            } else {
                // In bounded mode the event is accepted only once the current timebox is DONE.
                // Otherwise currentEvent becomes null and listeners are still notified.
                currentEvent = (timeline.getCurrentTimeboxStatus(eventSource) != TimeboxStatus.DONE) ?
                        null : event;
            }
            AxisLog.d(String.format("New current event %s.",
                    (currentEvent != null ? "with id: " + currentEvent.getId() : "is null")));
            notifyCurrentEventChanged();
        }

        @Override
        public void onScrubEventFound(final EventDb scrubEvent) {
            if (timeline.getCurrentTimeboxStatus(eventSource) != TimeboxStatus.DONE) {
                // Clear the scrub event while the current timebox is not done loading.
                if (currentScrubEvent != null) {
                    currentScrubEvent = null;
                    notifyScrubEventChanged();
                }
            } else if (currentScrubEvent == null ^ scrubEvent == null ||
                    (scrubEvent != null && !scrubEvent.getId().equals(currentScrubEvent.getId()))) {
                currentScrubEvent = scrubEvent;
                notifyScrubEventChanged();
            }
        }

        // Left empty because jump playlists arrive through forwardJumpPlayListFinder and
        // backwardJumpPlayListFinder, not this listener.
        @Override
        public void onPlaylistFound(List<EventDb> events) {

        }

        @Override
        public void onEventsToExportFound(List<EventDb> events) {
            // Clear then addAll on the synchronized list, so a reader between the two calls can
            // see an empty list.
            exportEvents.clear();
            exportEvents.addAll(events);
            notifyEventsToExportUpdated();
        }

        @Override
        public void onTimeboxFound(TimeboxDb timeboxDb) {
            // Timebox results only matter in outside mode. Bounded mode builds its playlists
            // directly in updateEvents.
            if (!allowJumpOutsideVisibleTimeline) {
                return;
            }
            synchronized (objectLock) {
                // With no stored timebox, a box is built at findTimeboxStart(center) spanning
                // 14400000 ms. Its flag argument is true when its end passes the timeline end.
                // This box is not cached and starts no playlist update, but it becomes the anchor
                // for stepping.
                if (timeboxDb == null) {
                    // No timebox found, use a default timebox starting at the one containing the center time.
                    long startTime = TimelineUtil.findTimeboxStart(timeline.getCenterTime());
                    long endTime = startTime + TimelineUtil.TIMEBOX_WIDTH_MILLIS;
                    currentTimebox = new TimeboxDb(new Timebox(
                            startTime,
                            endTime,
                            endTime > timeline.getEndTime(),
                            timeline.getMillisPerPixel()
                    ), eventSource);
                } else {
                    // Update the jump playlists from the current time box. If they are empty, the
                    // playlist listeners continue with the next or previous time box.
                    cachedTimeboxDbMap.put(timeboxDb.getStartTimeMillis(), timeboxDb);
                    currentTimebox = timeboxDb;
                    // The forward range is clamped to the earlier of the box end and the timeline
                    // end. The backward range starts at the later of the box start and the
                    // timeline start. Each call is ignored if its direction is already loading.
                    updateForwardJumpPlaylistFromCenterTimeAsync(
                            Math.min(currentTimebox.getEndTimeMillis(), timeline.getEndTime()));
                    updateBackwardJumpPlaylistToCenterTimeAsync(
                            Math.max(currentTimebox.getStartTimeMillis(), timeline.getStartTime()),
                            currentTimebox.isPartial());
                }
            }
        }
    };




    /**
     * Handles the forward chain. onPlaylistFound stores the results or, if they are empty, steps
     * to the next timebox. onTimeboxFound then searches that box and feeds the results back into
     * onPlaylistFound.
     */
    private final JumpPlayListFinderListener forwardJumpPlayListFinder =
            new JumpPlayListFinderListener() {
        @Override
        public void onPlaylistFound(final List<EventDb> events) {
            // Removes the current event from the results so that jumping forward never lands on
            // the event already playing.
            filterEventsOnCurrentEvent(events);
            forwardJumpPlaylist.clear();
            forwardJumpPlaylist.addAll(events);
            notifyJumpPlaylistUpdated();

            // Retries only in outside mode with attempts left and an anchor timebox. The counter
            // is incremented before the call, so the first retry searches the box one span after
            // currentTimebox.
            if (events.isEmpty() && shouldRetryEventFetchForward() &&
                    currentTimebox != null) {
                findJumpToNextAttempt++;
                findFirstJumpToNextEventInTime(findJumpToNextAttempt);
            } else {
                // The chain is finished. findNextEventAsync is rerun because, in outside mode, the
                // head of the forward list bounds the next-event interval search.
                isForwardPlaylistLoading = false;
                findNextEventAsync();
                notifyJumpPlaylistLoadingChanged();
                findJumpToNextAttempt = 0;
                synchronized (objectLock) {
                    nextTimeboxInTime = null;
                }
            }
        }

        @Override
        public void onTimeboxFound(final TimeboxDb timeboxDb) {
            // No stored timebox exists for the step target, so the timeline is asked to load it.
            // When that UI timebox reports DONE, onTimeboxFetched calls
            // findFirstJumpToNextEventInTime again with the same attempt, and the fetch is
            // retried. The box counts as partial when the timeline end falls before its end.
            if (timeboxDb == null) {
                synchronized (objectLock) {
                    if (nextTimeboxInTime != null) {
                        boolean isPartial = timeline.getEndTime() < nextTimeboxInTime.end;
                        timeline.requestATimeBox(
                                nextTimeboxInTime.start,
                                nextTimeboxInTime.end,
                                timeline.getEndTime(),
                                isPartial,
                                eventSource
                        );
                    }
                }
            } else {
                cachedTimeboxDbMap.put(timeboxDb.getStartTimeMillis(), timeboxDb);
                boolean isPartial;
                long startTime;
                // If the center lies inside the box, only the part after the center is searched
                // and the search is marked partial. Otherwise the whole box is searched up to the
                // timeline end, with the box's own partial flag.
                if (isCenterWithinTimebox(timeboxDb)) {
                    startTime = timeline.getCenterTime();
                    isPartial = true;
                } else {
                    startTime = timeboxDb.getStartTimeMillis();
                    isPartial = timeboxDb.isPartial();
                }
                jumpableEventFinder.findForwardPlaylistFilteredAsync(
                        startTime,
                        Math.min(timeboxDb.getEndTimeMillis(), timeline.getEndTime()),
                        true,
                        jumpPlaylistFilter,
                        forwardJumpPlayListFinder,
                        isPartial
                );
            }
        }
    };

    private final JumpPlayListFinderListener backwardJumpPlayListFinder =
            new JumpPlayListFinderListener() {
        @Override
        public void onPlaylistFound(final List<EventDb> events) {
            // Drop events that start before the searched time box to prevent jumping into another time box.
            long startTime = previousTimeboxInTime != null ?
                    previousTimeboxInTime.start :
                    (currentTimebox != null ? currentTimebox.getStartTimeMillis() : getBoundedStartTime());

            // Filters the result list passed in, in place, before copying it into
            // backwardJumpPlaylist.
            events.removeIf(e -> e.getStartTimeMillis() < startTime);
            backwardJumpPlaylist.clear();
            backwardJumpPlaylist.addAll(events);
            notifyJumpPlaylistUpdated();
            // Mirrors the forward chain. The anchor check happens inside
            // findFirstJumpToPreviousEventInTime, which simply clears the loading flag when there
            // is no currentTimebox.
            if (events.isEmpty() && shouldRetryEventFetchBackward()) {
                findJumpToPreviousAttempt++;
                findFirstJumpToPreviousEventInTime(findJumpToPreviousAttempt);
            } else {
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findJumpToPreviousAttempt = 0;
                // Set the timebox in time to null to indicate we have completed the fetch.
                synchronized (objectLock) {
                    previousTimeboxInTime = null;
                }
            }
        }

        @Override
        public void onTimeboxFound(final TimeboxDb timeboxDb) {
            if (timeboxDb == null) {
                synchronized (objectLock) {
                    // Asks the timeline to load the step target, always as a non-partial box.
                    // Completion is picked up again through onTimeboxFetched.
                    if (previousTimeboxInTime != null) {
                        timeline.requestATimeBox(
                                previousTimeboxInTime.start,
                                previousTimeboxInTime.end,
                                timeline.getEndTime(),
                                false,
                                eventSource
                        );
                    }
                }
            } else {
                cachedTimeboxDbMap.put(timeboxDb.getStartTimeMillis(), timeboxDb);
                boolean isPartial;
                long endTime;
                long startTime;
                // Inside the box, the search stops 2000 ms before the center so the event at the
                // center is not offered as a previous jump.
                if (isCenterWithinTimebox(timeboxDb)) {
                    endTime = timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS;
                } else {
                    endTime = timeboxDb.getEndTimeMillis();
                }

                // A box that begins before the timeline start is cut at the timeline start, and
                // the search is then marked partial.
                if (timeline.getStartTime() <= timeboxDb.getStartTimeMillis()) {
                    startTime = timeboxDb.getStartTimeMillis();
                    isPartial = timeboxDb.isPartial();
                } else {
                    startTime = timeline.getStartTime();
                    isPartial = true;
                }

                jumpableEventFinder.findBackwardPlaylistFilteredAsync(
                        startTime,
                        endTime,
                        false,
                        jumpPlaylistFilter,
                        backwardJumpPlayListFinder,
                        isPartial);
            }
        }
    };

    /**
     * Reacts to UI timebox loading, which is what allows results that were held back during
     * loading to be recomputed.
     */
    private final TimeboxStatusChangedListener timeboxStatusChangedListener =
            new TimeboxStatusChangedListener() {

                @Override
                public void onTimeboxStatusChanged(UiTimebox timebox) {
                    if (timebox.getStatus() == TimeboxStatus.DONE) {
                        // Without a current event, bounded mode always searches again. Outside
                        // mode searches only when the finished box is currentTimebox and no
                        // forward load is running, since the end of a forward load already calls
                        // findNextEventAsync.
                        if (currentEvent == null) {
                            if (!allowJumpOutsideVisibleTimeline ||
                                    (currentTimebox != null &&
                                            currentTimebox.getStartTimeMillis() == timebox.start &&
                                            !isForwardPlaylistLoading)) {
                                AxisLog.d("Time box is done loading, and we don't have an event, try and find next");
                                findNextEventAsync();
                            }
                        }
                        if (isUpdateJumpPlaylistNeeded(timebox)) {
                            if (!isBackwardPlaylistLoading && !isForwardPlaylistLoading) {
                                updateEvents();
                            } else {
                                AxisLog.d("Ignored updating playlists after UI timebox was done, loading already ongoing");
                            }
                        }
                        // The scrub event is cleared while a timebox loads, so it is recomputed
                        // once loading is done.
                        findCurrentScrubEventAsync();
                        if (!faultyTimeboxStartTimes.isEmpty()) {
                            // If we have faulty start times for the UiTimebox box,
                            // remove them from the list when done loading.
                            faultyTimeboxStartTimes.remove(Long.valueOf(timebox.start));
                        }
                    } else if (timebox.getStatus() == TimeboxStatus.ERROR) {
                        faultyTimeboxStartTimes.add(timebox.start);
                    }
                }

                @Override
                public void onTimeboxFetched(UiTimebox timebox) {
                    // Only acts on timeboxes that are done loading.
                    if (timebox.getStatus() == TimeboxStatus.DONE) {
                        synchronized (objectLock) {
                            if (currentTimebox == null) {
                                return;
                            }
                            // When the current box finishes, its TimeboxDb is fetched again
                            // through eventFinderListener, and onTimeboxFound rebuilds both
                            // playlists from it.
                            if (currentTimebox.getStartTimeMillis() == timebox.start) {

                                playableEventFinder.fetchTimebox(
                                        timeline.getCenterTime(),
                                        eventFinderListener,
                                        lazyLoadExecutorForwardTimeBox());
                            } else {
                                // When a step target that had to be loaded by the timeline
                                // finishes, the stepping search resumes at the same attempt.
                                if (nextTimeboxInTime != null && timebox.start == nextTimeboxInTime.start) {
                                    findFirstJumpToNextEventInTime(findJumpToNextAttempt);
                                }

                                // Backward stepping resumes for any finished box starting at or
                                // before the previous step target.
                                if (previousTimeboxInTime != null && timebox.start <= previousTimeboxInTime.start) {
                                    findFirstJumpToPreviousEventInTime(findJumpToPreviousAttempt);
                                }
                            }
                        }
                    }
                }

                // True when there is no anchor timebox yet or the finished box is the anchor.
                private boolean isUpdateJumpPlaylistNeeded(UiTimebox timebox) {
                    synchronized (objectLock) {
                        return currentTimebox == null || timebox.start == currentTimebox.getStartTimeMillis();
                    }
                }
            };

    private final TimelineUserInteractionListener timelineUserInteractionListener =
            new TimelineUserInteractionListener() {
                @Override
                public void onUserInteractionStarted() {
                    // Cancels and clears everything so results from searches at the old position
                    // cannot arrive after the user starts moving.
                    cancelAndClear();
                    userInteractionOngoing = true;
                    findCurrentScrubEventAsync();
                }

                @Override
                public void onTimelineScrolled(int scrollDistance) {
                }

                @Override
                public void onTimelineStopped() {
                    userInteractionOngoing = false;
                    // Dropping the anchor makes updateEvents establish a new one at the new
                    // center. In bounded mode, findNextEventAsync runs first, as in the
                    // constructor.
                    clearCurrentTimebox();
                    if (!allowJumpOutsideVisibleTimeline) {
                        findNextEventAsync();
                    }
                    updateEvents();
                }

                @Override
                public void onTimelineZoomed() {
                }

                @Override
                public void onTimelineClick(long startInMillis, long endInMillis) {
                }
            };

    private final TimeChangedListener timeChangedListener = new TimeChangedListener() {

        // Playback ticks are processed only when the timestamp has moved at least 1000 ms from the
        // last processed one, in either direction. For example, with the last at 10000, 10500 is
        // ignored and 11000 is processed.
        private static final long MIN_TIMESTAMP_DIFF_MILLIS = 1000L;
        private long lastTimeStamp;

        @Override
        public void onTimeChanged(long timestamp) {
            // During interaction every tick updates the scrub event and resets the reference
            // timestamp, with no throttling.
            if (timeline.isUserInteractionOngoing()) {
                lastTimeStamp = timestamp;
                findCurrentScrubEventAsync();
                return;
            }

            if (Math.abs(timestamp - lastTimeStamp) >= MIN_TIMESTAMP_DIFF_MILLIS) {
                lastTimeStamp = timestamp;
                if (allowJumpOutsideVisibleTimeline) {
                    // In outside mode the backward list is maintained incrementally instead of
                    // refetched. Only a current event that is still running and whose type is not
                    // in jumpPlaylistFilter is considered.
                    if (currentEvent != null &&
                            currentEvent.getEndTimeMillis() > timestamp &&
                            !jumpPlaylistFilter.contains(currentEvent.getUiEventType())) {
                        // An empty backward list takes the event as soon as it has started.
                        // Otherwise the event is added only after it is more than 2000 ms past its
                        // start. For a start of 5000, a tick at 6000 adds it only when the list is
                        // empty, and otherwise it waits for a tick past 7000. Duplicates are
                        // ignored in updateBackPlaylist.
                        if (backwardJumpPlaylist.isEmpty() && currentEvent.getStartTimeMillis() < timestamp) {
                            updateBackPlaylist(currentEvent);
                        } else {
                            if (currentEvent.getStartTimeMillis() + EVENT_START_TIME_MARGIN_MILLIS < timestamp) {
                                updateBackPlaylist(currentEvent);
                            }
                        }
                    }
                    // Once playback passes the head of the forward list, it moves to the backward
                    // list. findNextEventAsync runs before the removal, so its interval still ends
                    // at that head's start.
                    if (!forwardJumpPlaylist.isEmpty() && forwardJumpPlaylist.get(0).getStartTimeMillis() < timestamp) {
                        findNextEventAsync();
                        updateBackPlaylist(forwardJumpPlaylist.remove(0));
                    }
                } else {
                    // In bounded mode each processed tick refetches both playlists from the
                    // visible range.
                    updateEvents();
                }
            }
        }

        @Override
        public void onEndTimeReached() {
        }

        @Override
        public void onTimelineAnimationStopped() {
            // onTimelineStopped performs its own refresh when interaction ends.
            if (userInteractionOngoing) {
                return;
            }
            updateEvents();
        }
    };

    /**
     * Listener to the timeline for notifications about when the current event changes.
     */
    public interface EventProviderListener {
        /**
         * When the {@link EventProvider} has found a new current {@link EventDb event} to show.
         * @param currentEvent The new current EventDb to show.
         */
        void onCurrentEventChanged(EventDb currentEvent);

        /**
         * Will trigger when the {@link EventProvider} detects a current scrub event.
         * @param currentScrubEvent The new current scrub EventDb to show.
         */
        void onScrubEventChanged(EventDb currentScrubEvent);

        /**
         * Will trigger when a jump playlist has changed.
         */
        void onJumpPlaylistUpdated();

        /**
         * Will trigger when {@link EventProvider} list of export events is updated.
         */
        void onEventsToExportUpdated();

        /**
         * Will trigger when the jump playlist loading has started or completed.
         */
        void onJumpPlaylistLoadingChanged();
    }

    /**
     * Copy-on-write lets listeners add or remove themselves during a notification loop without a
     * ConcurrentModificationException.
     */
    private final List<EventProviderListener> eventProviderListeners = new CopyOnWriteArrayList<>();
    private final TimelineView timeline;
    private final EventFinder playableEventFinder;
    private final EventFinder scrubEventFinder;
    private final EventFinder jumpableEventFinder;
    private final Set<UiEventType> scrubEventFilter;
    private final Set<UiEventType> jumpPlaylistFilter;
    private boolean allowJumpOutsideVisibleTimeline;
    private EventSource eventSource;




    EventProvider(final EventSource eventSource,
                  final TimelineView timeline,
                  final Set<UiEventType> scrubFilter,
                  final Set<UiEventType> jumpPlayListFilter,
                  final EventFinder playableEventFinder,
                  final EventFinder scrubEventFinder,
                  final EventFinder jumpableEventFinder,
                  final boolean allowJumpOutsideVisibleTimeline) {
        this.timeline = timeline;
        // The timeline listeners are registered before the finders and filters are assigned, so
        // callbacks that fire during construction can see those fields still null.
        this.timeline.addTimeboxStatusChangedListener(this.timeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(this.timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(this.timeChangedListener);

        this.playableEventFinder = playableEventFinder;
        this.scrubEventFinder = scrubEventFinder;
        this.jumpableEventFinder = jumpableEventFinder;
        // A null filter becomes EventFinder.NO_FILTER, so the filters are never null afterwards.
        scrubEventFilter = scrubFilter == null ? EventFinder.NO_FILTER : scrubFilter;
        this.jumpPlaylistFilter = jumpPlayListFilter == null ? EventFinder.NO_FILTER : jumpPlayListFilter;
        this.allowJumpOutsideVisibleTimeline = allowJumpOutsideVisibleTimeline;
        this.eventSource = eventSource;

        // Do this before calling updateEvents to make sure
        // we are able to set a current event and show.
        if (!allowJumpOutsideVisibleTimeline) findNextEventAsync();
        updateEvents();
    }

    /**
     * @param timeline      the timeline that the event provider fetches events from
     * @param nextComparator Optional comparator for prioritizing between multiple events on the
     *                      nextEvent list.
     * @param scrubComparator Optional comparator for prioritizing between multiple events on the
     *                      scrubbing list.
     * @param jumpComparator Optional comparator for prioritizing between multiple events on the
     *                      jump list.
     */
    public EventProvider(final EventSource eventSource,
                         final TimelineView timeline,
                         final Comparator<EventDb> nextComparator,
                         final Comparator<EventDb> scrubComparator,
                         final Comparator<EventDb> jumpComparator,
                         final Set<UiEventType> scrubFilter,
                         final Set<UiEventType> jumpPlayListFilter) {
        // Missing comparators default to UiEventType priority for the next and scrub finders and
        // to earliest start time for the jump finder. The mode comes from
        // timeline.findEventOutsideVisibleTimeline().
        this(
                eventSource,
                timeline,
                scrubFilter,
                jumpPlayListFilter,
                new EventFinder(eventSource, nextComparator == null ?
                        DEFAULT_EVENT_PRIORITY_COMPARATOR : nextComparator),
                new EventFinder(eventSource, scrubComparator == null ?
                        DEFAULT_EVENT_PRIORITY_COMPARATOR : scrubComparator),
                new EventFinder(eventSource, jumpComparator == null ?
                        DEFAULT_START_TIME_COMPARATOR : jumpComparator),
                timeline.findEventOutsideVisibleTimeline());
    }

    /**
     * The current event
     *
     * @return The current event
     */
    public EventDb getCurrentEvent() {
        return currentEvent;
    }

    /**
     * The current scrub event.
     *
     * @return The current scrub event, or null if there is no event
     */
    public EventDb getCurrentScrubEvent() {
        return currentScrubEvent;
    }

    /**
     * Returns true if there are events to jump to ahead of current.
     *
     * @return true if there are events to jump to ahead of current
     */
    public boolean forwardJumpEventExists() {
        return !forwardJumpPlaylist.isEmpty();
    }

    /**
     * Returns true if there are events to jump to back to.
     *
     * @return true if there are events to jump to back to
     */
    public boolean backwardJumpEventExists() {
        return !backwardJumpPlaylist.isEmpty();
    }

    /**
     * Should be called when playlists has to be refreshed. To be
     * called first whenever we want to update our events.
     */
    public void invalidateEvents() {
        // Cancels jump searches first so that late playlist results do not refill the lists
        // cleared below. The scrub event is cleared without a scrub notification.
        cancelJumpFetch();

        cachedTimeboxDbMap.clear();
        currentEvent = null;
        currentScrubEvent = null;
        clearCurrentTimebox();
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
        exportEvents.clear();

        notifyCurrentEventChanged();
        notifyJumpPlaylistUpdated();
        notifyEventsToExportUpdated();
    }

    /**
     * Get the list of events to export between punch in and out, as found by {@link #findEventsToExportAsync()}.
     *
     * @return The list of events
     */
    public List<EventDb> getExportEvents() {
        // Returns the live synchronized field, which is cleared and refilled in place on each
        // export result.
        return exportEvents;
    }



    /**
     * Finds the next {@link EventDb event} to play. If jumping outside the visible timeline is allowed
     * and the forward jump playlist has events, the cached time boxes up to the first forward jump
     * event are searched. Otherwise the next event is searched from the center time up to the bounded
     * end time. Use either {@link #jumpToNextEvent} or {@link #jumpToPreviousEvent} to
     * jump to the next or previous event from current event.
     */
    public void findNextEventAsync() {
        // Always cancel current playable event task and current playableEvent finder before starting a new one.
        if (playableEventTask != null) playableEventTask.cancel(true);
        playableEventFinder.cancel();
        // In outside mode with a known forward head, the search covers cached timeboxes from the
        // center up to that head's start. Otherwise the finder searches from the center to the
        // bounded visible end.
        if (allowJumpOutsideVisibleTimeline && !forwardJumpPlaylist.isEmpty()) {
            findNextPlayableEventInTimeboxInterval(forwardJumpPlaylist.get(0).getStartTimeMillis());
        } else {
            findNextPlayableEvent(getBoundedEndTime());
        }
    }

    /**
     * Finds the scrub event at the center time of the timeline, if scrubbing is enabled.
     */
    public void findCurrentScrubEventAsync() {
        // Does nothing when the static TimelineView.scrubbingEnabled is off. Results arrive in
        // onScrubEventFound.
        if (!TimelineView.scrubbingEnabled) return;
        scrubEventFinder.findScrubEventFilteredAsync(
                timeline.getCenterTime(), scrubEventFilter, eventFinderListener);
    }




    /**
     * Finds the events between punch in and punch out that should be exported.
     */
    public void findEventsToExportAsync() {
        // Results replace exportEvents through onEventsToExportFound.
        playableEventFinder.findExportEventsAsync(
                timeline.getPunchInTimeInMillis(),
                timeline.getPunchOutTimeInMillis(),
                eventFinderListener);
    }

    /**
     * Jumps to the first event in the forward jump playlist and removes it from the playlist.
     */
    public void jumpToNextEvent() {
        EventDb next = null;
        synchronized (forwardJumpPlaylist) {
            if (forwardJumpEventExists()) next = forwardJumpPlaylist.remove(0);
        }
        if (next != null) {
            // The jump goes through onEventToPlayFound, so in outside mode it is dropped if the
            // timeline's current timebox is still loading. The event has already been removed from
            // the list at that point.
            clearCurrentTimebox();
            eventFinderListener.onEventToPlayFound(next);
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Jumps to the last event in the backward jump playlist and removes it from the playlist.
     */
    public void jumpToPreviousEvent() {
        EventDb previous = null;
        synchronized (backwardJumpPlaylist) {
            // The last element is taken because the list is sorted by the jump comparator, making
            // it the latest earlier event.
            if (backwardJumpEventExists()) previous = backwardJumpPlaylist.remove(backwardJumpPlaylist.size() - 1);
        }
        if (previous != null) {
            clearCurrentTimebox();
            eventFinderListener.onEventToPlayFound(previous);
            notifyJumpPlaylistUpdated();
        }
    }

    /**
     * Gets the next event.
     *
     * @return The next event
     */
    public EventDb nextEvent() {
        // Peeks without removing. It can return null even after forwardJumpEventExists, if the
        // list is emptied between the two calls.
        return forwardJumpEventExists() ? forwardJumpPlaylist.get(0) : null;
    }

    /**
     * Check if close to the end of an event. The threshold distance is set by {@link
     * EventProvider#EVENT_END_TIME_MARGIN_MILLIS}
     *
     * @return True if close to the end of an event
     */
    public boolean isCloseToEndOfEvent() {
        if (currentEvent == null) {
            return false;
        }
        // Uses the absolute distance, so times both before and after the end count. With an end of
        // 60000, a center at 58500 gives 1500, which is true, and a center at 62500 gives -2500,
        // which is false.
        long millisToEvent = currentEvent.getEndTimeMillis() - timeline.getCenterTime();
        return Math.abs(millisToEvent) < EVENT_END_TIME_MARGIN_MILLIS;
    }


    /**
     * Adds watcher to listen for when the event provider fetches a new event
     */
    public void addEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.add(listener);
    }

    /**
     * Used to stop watching for when the event provider fetches a new event
     */
    public void removeEventProviderListener(EventProviderListener listener) {
        eventProviderListeners.remove(listener);
    }

    /**
     * Removes the timeline listeners, clears all events and cleans up the finders and executors.
     * Call this once if you do not use the {@link #getCurrentEvent()} anymore.
     */
    public void cleanup() {
        // Detaching the timeline listeners first stops new callbacks. The provider's listeners are
        // cleared before invalidateEvents, so its notifications reach nobody. Executors are shut
        // down last.
        timeline.removeTimeboxStatusChangedListener(timeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);

        currentEvent = null;
        cachedTimeboxDbMap.clear();
        cancelJumpFetch();

        eventProviderListeners.clear();
        invalidateEvents();

        playableEventFinder.cleanUp();
        scrubEventFinder.cleanUp();
        jumpableEventFinder.cleanUp();

        if (timeboxForwardExecutor != null) {
            timeboxForwardExecutor.shutdown();
        }
        if (timeboxBackwardExecutor != null) {
            timeboxBackwardExecutor.shutdown();
        }
        playableEventExecutor.shutdown();
    }

    /**
     * Remove the next event from the playlist.
     */
    public void removeNextEventInForwardJumpPlaylist() {
        // Removes silently, without notifyJumpPlaylistUpdated.
        if (forwardJumpEventExists()) {
            forwardJumpPlaylist.remove(0);
        }
    }

    /**
     * Updates the forward and backward jump playlists.
     *
     * <p>When {@link #allowJumpOutsideVisibleTimeline} is enabled, the time box at the center time is
     * fetched (or taken from the cache) and the playlists are updated from it. Otherwise the playlists
     * are fetched within the bounded visible timeline.</p>
     */
    public void updateEvents() {
        if (allowJumpOutsideVisibleTimeline) {
            // The cache is looked up with the center time as an exact key, so a hit needs the
            // center to equal a cached box start. A hit delivers the box synchronously to
            // onTimeboxFound.
            if (timeboxRetrievedFromCache(timeline.getCenterTime(), eventFinderListener)) return;
            playableEventFinder.fetchTimebox(
                    timeline.getCenterTime(),
                    eventFinderListener,
                    lazyLoadExecutorForwardTimeBox());
        } else {
            // In bounded mode both searches run at once: forward from the center to the bounded
            // end, and backward from the bounded start to 2000 ms before the center. The loading
            // flags are not set on this path.
            jumpableEventFinder.findPlaylistFilteredAsync(
                    timeline.getCenterTime(),
                    getBoundedEndTime(),
                    true,
                    jumpPlaylistFilter,
                    forwardJumpPlayListFinder, true);
            jumpableEventFinder.findPlaylistFilteredAsync(
                    getBoundedStartTime(),
                    timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS,
                    false,
                    jumpPlaylistFilter,
                    backwardJumpPlayListFinder, true);
        }
    }

    /**
     * Cancel all running futures and reset the find retriesAttempt.
     */
    public void cancelJumpFetch() {
        if (jumpableEventFinder != null) jumpableEventFinder.cancel();
        findJumpToNextAttempt = 0;
        findJumpToPreviousAttempt = 0;
        isForwardPlaylistLoading = false;
        isBackwardPlaylistLoading = false;

        // The step targets are read under objectLock by the timebox callbacks, so they are reset
        // under the same lock.
        synchronized (objectLock) {
            previousTimeboxInTime = null;
            nextTimeboxInTime = null;
        }
    }

    /**
     * To cancel the current requests and clear the current event, the forward and backwards playlists.
     * This is used when the user starts interacting with the timeline.
     */
    public void cancelAndClear() {
        AxisLog.d("Canceling requests and clearing current and jumpable events");
        // Leaves the scrub event, the export events and currentTimebox unchanged, and sends no
        // notification.
        cancelJumpFetch();
        if (playableEventFinder != null) playableEventFinder.cancel();
        currentEvent = null;
        forwardJumpPlaylist.clear();
        backwardJumpPlaylist.clear();
    }

    public boolean isForwardPlaylistLoading() {
        return isForwardPlaylistLoading;
    }

    public boolean isBackwardPlaylistLoading() {
        return isBackwardPlaylistLoading;
    }

    private void updateForwardJumpPlaylistFromCenterTimeAsync(long endTime) {
        // Only one forward load runs at a time. The flag is set and listeners are told before the
        // request is issued.
        if (isForwardPlaylistLoading) {
            AxisLog.w("Forward jump playlist loading already ongoing, ignore update request");
            return;
        }
        isForwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();
        jumpableEventFinder.findPlaylistFilteredAsync(
                timeline.getCenterTime(),
                endTime,
                true,
                jumpPlaylistFilter,
                forwardJumpPlayListFinder,
                true);
    }

    private void updateBackwardJumpPlaylistToCenterTimeAsync(long startTime, boolean isPartial) {
        if (isBackwardPlaylistLoading) {
            AxisLog.w("Backward jump playlist loading already ongoing, ignore update request");
            return;
        }
        isBackwardPlaylistLoading = true;
        notifyJumpPlaylistLoadingChanged();
        // The search ends 2000 ms before the center so the event at the center is excluded from
        // the backward list.
        jumpableEventFinder.findPlaylistFilteredAsync(
                startTime,
                timeline.getCenterTime() - EVENT_START_TIME_MARGIN_MILLIS,
                false,
                jumpPlaylistFilter,
                backwardJumpPlayListFinder,
                isPartial);
    }

    private void findFirstJumpToNextEventInTime(int attempt) {
        synchronized (objectLock) {
            // Steps only with an anchor, a nonzero attempt within the cap, and an empty forward
            // list. Otherwise it just ends the loading state. For an anchor of [T, T+14400000],
            // attempt 2 targets [T+28800000, T+43200000].
            if (currentTimebox != null &&
                    attempt != 0
                    && findJumpToNextAttempt <= MAXIMUM_TIMEBOX_FETCH
                    && forwardJumpPlaylist.isEmpty()
            ) {
                AxisLog.d("Trying to find first jump to next event time box attempt: " + attempt);
                long durationMillis = attempt * 14400000L;
                nextTimeboxInTime = new UiTimebox(
                        currentTimebox.getStartTimeMillis() + durationMillis,
                        currentTimebox.getEndTimeMillis() + durationMillis);

                if (timeline.getEndTime() >= nextTimeboxInTime.start &&
                        !faultyTimeboxStartTimes.contains(nextTimeboxInTime.start)) {
                    // A cached target is delivered synchronously to
                    // forwardJumpPlayListFinder.onTimeboxFound. Otherwise it is fetched on the
                    // forward executor and arrives there later.
                    if (timeboxRetrievedFromCache(nextTimeboxInTime.start, forwardJumpPlayListFinder)) return;
                    jumpableEventFinder.fetchTimebox(
                            nextTimeboxInTime,
                            timeline.getMillisPerPixel(),
                            forwardJumpPlayListFinder,
                            lazyLoadExecutorForwardTimeBox());
                    return;
                }
                // The target starts after the timeline end or previously failed, so stepping stops
                // and a next event is searched with the current forward list.
                findJumpToNextAttempt = 0;
                isForwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                findNextEventAsync();
                return;
            }
            isForwardPlaylistLoading = false;
            notifyJumpPlaylistLoadingChanged();
        }
    }

    private void findFirstJumpToPreviousEventInTime(int attempt) {
        synchronized (objectLock) {
            // Steps backward the same way. Attempt 1 targets [T-14400000, T]. A target is accepted
            // while its end is at or after the timeline start. Unlike the forward path, stopping
            // does not start a next-event search.
            if (currentTimebox != null &&
                    attempt != 0 &&
                    findJumpToPreviousAttempt <= MAXIMUM_TIMEBOX_FETCH &&
                    backwardJumpPlaylist.isEmpty()) {
                AxisLog.d("Trying to find first jump to previous event time box attempt: " + attempt);
                long durationMillis = attempt * 14400000L;
                previousTimeboxInTime = new UiTimebox(
                        currentTimebox.getStartTimeMillis() - durationMillis,
                        currentTimebox.getEndTimeMillis() - durationMillis);

                if (timeline.getStartTime() <= previousTimeboxInTime.end &&
                        !faultyTimeboxStartTimes.contains(previousTimeboxInTime.start)) {
                    if (timeboxRetrievedFromCache(previousTimeboxInTime.start, backwardJumpPlayListFinder)) return;
                    jumpableEventFinder.fetchTimebox(
                            previousTimeboxInTime,
                            timeline.getMillisPerPixel(),
                            backwardJumpPlayListFinder,
                            lazyLoadExecutorBackwardTimeBox());
                    return;

                }
                findJumpToPreviousAttempt = 0;
                isBackwardPlaylistLoading = false;
                notifyJumpPlaylistLoadingChanged();
                return;
            }
            isBackwardPlaylistLoading = false;
            notifyJumpPlaylistLoadingChanged();
        }
    }

    private long getBoundedStartTime() {
        // Takes the tighter of the timeline start and the visible start. For example, with a
        // timeline start of 1000 and a visible start of 5000 it returns 5000. getBoundedEndTime
        // takes the earlier end in the same way.
        return Math.max(timeline.getStartTime(), timeline.getVisibleStartTime());
    }

    private long getBoundedEndTime() {
        return Math.min(timeline.getEndTime(), timeline.getVisibleEndTime());
    }

    private void notifyCurrentEventChanged() {
        // Listeners run synchronously on whichever thread produced the change.
        for (final EventProviderListener watcher : eventProviderListeners) {
            watcher.onCurrentEventChanged(currentEvent);
        }
    }

    private void notifyScrubEventChanged() {
        for (final EventProviderListener watcher : eventProviderListeners) {
            watcher.onScrubEventChanged(currentScrubEvent);
        }
    }

    private void notifyJumpPlaylistUpdated() {
        for (final EventProviderListener watcher : eventProviderListeners) {
            watcher.onJumpPlaylistUpdated();
        }
    }

    private void notifyEventsToExportUpdated() {
        for (final EventProviderListener watcher : eventProviderListeners) {
            watcher.onEventsToExportUpdated();
        }
    }

    private void notifyJumpPlaylistLoadingChanged() {
        for (final EventProviderListener watcher : eventProviderListeners) {
            watcher.onJumpPlaylistLoadingChanged();
        }
    }

    private void filterEventsOnCurrentEvent(final List<EventDb> forwardJumpPlaylist) {
        EventDb event = currentEvent;
        // Filters only once the center has reached the current event's original start. A match
        // needs both the same id and the same start time, so other entries sharing the id but with
        // different start times are kept.
        if (event != null && timeline.getCenterTime() >= event.getOriginalStartTimeMillis()) {
            Iterator<EventDb> iterator = forwardJumpPlaylist.iterator();
            while (iterator.hasNext()) {
                EventDb playlistEvent = iterator.next();
                if (event.getId().equals(playlistEvent.getId()) &&
                        event.getStartTimeMillis() == playlistEvent.getStartTimeMillis()) {
                    iterator.remove();
                }
            }
        }
    }

    // Lazy load the re-initialized executors for fetching next/previous timeboxes.
    private SafeExecutorService lazyLoadExecutorForwardTimeBox() {
        // Created on first use and kept afterwards. cleanup shuts it down but does not reset the
        // field.
        if (timeboxForwardExecutor == null) {
            timeboxForwardExecutor = new SafeExecutorService(Executors.newSingleThreadExecutor());
        }
        return timeboxForwardExecutor;
    }

    private SafeExecutorService lazyLoadExecutorBackwardTimeBox() {
        if (timeboxBackwardExecutor == null) {
            timeboxBackwardExecutor = new SafeExecutorService(Executors.newSingleThreadExecutor());
        }
        return timeboxBackwardExecutor;
    }

    private boolean shouldRetryEventFetchForward() {
        // Bounded mode never retries. In outside mode retries continue while fewer than
        // MAXIMUM_TIMEBOX_FETCH attempts have been made.
        return MAXIMUM_TIMEBOX_FETCH > findJumpToNextAttempt && allowJumpOutsideVisibleTimeline;
    }

    private boolean shouldRetryEventFetchBackward() {
        return MAXIMUM_TIMEBOX_FETCH > findJumpToPreviousAttempt && allowJumpOutsideVisibleTimeline;
    }

    private boolean isCenterWithinTimebox(TimeboxDb db) {
        // Both bounds are strict, so a center exactly at a box's start or end counts as outside,
        // and the whole box is searched.
        return timeline.getCenterTime() < db.getEndTimeMillis() &&
                timeline.getCenterTime() > db.getStartTimeMillis();
    }

    private void findNextPlayableEvent(long endTime) {
        // Near the end of the current event, the search starts at that event's end so the same
        // event is not found again. Otherwise it starts at the center.
        long startTime = isCloseToEndOfEvent() ?
                currentEvent.getEndTimeMillis() :
                timeline.getCenterTime();

        playableEventFinder.findNextEventToPlayAsync(
                startTime, endTime, (long) timeline.getMillisPerPixel(), true, eventFinderListener);
    }

    // Retrieves the first event boundary, then searches from it to find next event to play.
    private void findNextPlayableEventInTimeboxInterval(long endTime) {
        // endTime is the start of the forward head. The task uses only cached timeboxes and makes
        // no fetch.
        playableEventTask = playableEventExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Starts 2000 ms past the current event's end, a larger offset than
                // findNextPlayableEvent uses.
                long startTime = isCloseToEndOfEvent() ?
                        currentEvent.getEndTimeMillis() + EVENT_START_TIME_MARGIN_MILLIS :
                        timeline.getCenterTime();
                List<TimeboxDb> timeboxes = new ArrayList<>();
                // At most two boxes are used: those containing the start and the end. They can be
                // the same box twice, and the earliest box that has any event decides.
                TimeboxDb startTimebox = getCachedTimebox(startTime);
                if (startTimebox != null) timeboxes.add(startTimebox);
                TimeboxDb endTimebox = getCachedTimebox(endTime);
                if (endTimebox != null) timeboxes.add(endTimebox);

                EventDb firstEventInInterval = getEarliestEventInTimeBoxInterval(timeboxes, startTime);
                if (firstEventInInterval != null) {
                    // Select the prioritized event within one pixel from the first event start.
                    long spanStartTime = Math.max(startTime, firstEventInInterval.getStartTimeMillis());
                    long spanEndTime = spanStartTime + (long) timeline.getMillisPerPixel();
                    EventDb firstPlayableEvent = playableEventFinder.selectPrioritizedEventInSpan(spanStartTime, spanEndTime);
                    eventFinderListener.onEventToPlayFound(firstPlayableEvent);
                } else {
                    // A null event still goes through onEventToPlayFound, clearing the current
                    // event unless outside mode discards the result during loading.
                    eventFinderListener.onEventToPlayFound(null);
                }
            }
        });
    }

    private void clearCurrentTimebox() {
        synchronized (objectLock) {
            currentTimebox = null;
        }
    }

    // Adds the event to the backward playlist, keeping the playlist sorted.
    private void updateBackPlaylist(EventDb event) {
        // Duplicates are detected with equals. Sorting with the jump comparator (start time by
        // default) keeps the latest event last, where jumpToPreviousEvent takes it.
        if (backwardJumpPlaylist.contains(event)) return;
        backwardJumpPlaylist.add(event);
        if (backwardJumpPlaylist.size() > 1) {
            backwardJumpPlaylist.sort(jumpableEventFinder.getComparator());
        }
        notifyJumpPlaylistUpdated();
    }

    private boolean timeboxRetrievedFromCache(long startTime, EventFinder.EventFinderListener listener) {
        // An exact-start lookup. On a hit the listener runs synchronously on the caller's thread,
        // and true tells the caller to skip fetching.
        TimeboxDb timeboxDb = cachedTimeboxDbMap.get(startTime);
        if (timeboxDb != null) {
            listener.onTimeboxFound(timeboxDb);
            return true;
        }
        return false;
    }

    private boolean isTimeboxOverlapping(TimeboxDb timeboxDb, long timeMillis) {
        // Both ends are inclusive, unlike isCenterWithinTimebox, so a boundary time matches both
        // adjacent boxes.
        return timeMillis >= timeboxDb.getStartTimeMillis() &&
                timeMillis <= timeboxDb.getEndTimeMillis();
    }

    private TimeboxDb getCachedTimebox(long timeMillis) {
        // A linear scan. When two boxes match, ConcurrentHashMap iteration order decides which is
        // returned.
        for (TimeboxDb timeboxDb : cachedTimeboxDbMap.values()) {
            if (isTimeboxOverlapping(timeboxDb, timeMillis)) {
                return timeboxDb;
            }
        }
        return null;
    }

    // Find earliest event in t1, else t1 > t2 and so on...
    // The next timebox only has to be tested if there were no events found yet from the previous.
    private EventDb getEarliestEventInTimeBoxInterval(List<TimeboxDb> timeboxes, long startTime) {
        // Sorts the caller's list in place. Each box is queried from startTime to its own end, and
        // the earliest-starting event of the first box with results is returned.
        timeboxes.sort(TIMEBOX_DB_COMPARATOR);
        for (TimeboxDb timebox : timeboxes) {
            List<EventDb> eventsInRange = EventDb.getAllInInterval(
                    startTime, timebox.getEndTimeMillis(), timebox);
            if (eventsInRange != null && !eventsInRange.isEmpty()) {
                eventsInRange.sort(DEFAULT_START_TIME_COMPARATOR);
                return eventsInRange.get(0);
            }
        }
        return null;
    }
}
