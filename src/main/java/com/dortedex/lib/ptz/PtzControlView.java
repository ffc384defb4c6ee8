/*
 * Turns single taps and pinch gestures on a view into PTZ commands sent through a PtzCoordinator,
 * and draws circles as feedback. Every touch event goes to a scale detector and then a tap
 * detector. A confirmed single tap sends a center command for that point and shows a circle that a
 * Timer hides after 800 ms. A pinch sums a zoom factor and draws circles around its focus while it
 * lasts; on release it sends a center command at the last focus, then a zoom command.
 * setPtzCoordinator must be called before any touch, or onTouchEvent throws.
 */
package com.dortedex.lib.ptz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.Timer;
import java.util.TimerTask;

class PtzControlView extends View {

    private static final int CENTER_INDICATOR_RADIUS = 25;
    /**
     * The stroke is centred on the circle's path, so a radius of 25 with width 50 covers from the
     * centre out to 50 px, drawing a solid disc.
     */
    private static final int CENTER_INDICATOR_STROKE_WIDTH = CENTER_INDICATOR_RADIUS * 2;

    /*Semi-transparent white color*/
    private static final int CENTER_INDICATOR_COLOR = 0x55ffffff;
    private static final int CENTER_INDICATOR_TIME_MILLIS = 800;

    private final GestureDetector tapDetector;
    private final ScaleGestureDetector zoomDetector;
    /**
     * Made in the constructor, cancelled and nulled on detach, and made again on attach, since a
     * cancelled Timer cannot schedule more tasks.
     */
    private Timer timer;
    /**
     * Only the latest hide task is kept, so the indicator stays up 800 ms after the most recent
     * tap.
     */
    private TimerTask hideCenterIndicatorTask;

    private PtzCoordinator ptzCoordinator;

    private final Paint indicatorPaint = new Paint();
    private boolean shouldShowCenterIndicator;
    private float centerIndicatorX;
    private float centerIndicatorY;

    private boolean shouldShowZoomIndicator;
    private float zoomIndicatorX;
    private float zoomIndicatorY;
    private float zoomSpan;
    /**
     * Sum of (scale factor − 1) over the events of one pinch, restarted at onScaleBegin.
     */
    private float zoomScaleFactor;

    public PtzControlView(Context context) {
        super(context);

        indicatorPaint.setColor(CENTER_INDICATOR_COLOR);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStrokeWidth(CENTER_INDICATOR_STROKE_WIDTH);
        indicatorPaint.setStyle(Paint.Style.STROKE);

        timer = new Timer();

        tapDetector = new GestureDetector(context, new GestureTap());
        zoomDetector = new ScaleGestureDetector(context, new GestureZoom());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        shouldShowCenterIndicator = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ptzCoordinator == null) {
            throw new IllegalStateException("Must use setPtzCommunicator with your own PTZ client to able to send PTZ commands.");
        }

        // Both detectors see every event, and the scale detector sees it first.
        zoomDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        return true; // required to receive onTouch event (on MOVE and ACTION_UP)
    }

    /**
     * Edges are given in the parent's coordinates: left 10, top 20, right 330, bottom 260 gives a
     * 320 by 240 view, and all four values are also written as margins. The layout params must be
     * MarginLayoutParams, or the cast throws.
     */
    void setSize(int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();

        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        params.topMargin = top;

        params.height = bottom - top;
        params.width = right - left;

        // The changed params take effect only on the next layout, which is requested through the
        // view's message queue.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    void setPtzCoordinator(PtzCoordinator ptzCoordinator) {
        this.ptzCoordinator = ptzCoordinator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shouldShowCenterIndicator) {
            canvas.drawCircle(centerIndicatorX, centerIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
        }

        if (shouldShowZoomIndicator) {
            // A radius of half the span draws a ring whose diameter equals the span, with a small
            // disc at the focus.
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, zoomSpan / 2, indicatorPaint);
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, CENTER_INDICATOR_RADIUS, indicatorPaint);
        }
    }

    private void placeCenterIndicator(float x, float y) {
        // A tap confirmed after the view left its window has no timer to hide the indicator.
        if (timer == null) {
            return;
        }
        centerIndicatorX = x;
        centerIndicatorY = y;
        shouldShowCenterIndicator = true;

        if (hideCenterIndicatorTask != null) {
            hideCenterIndicatorTask.cancel();
        }
        // The task runs on the timer's thread, so it redraws with postInvalidate rather than
        // invalidate.
        hideCenterIndicatorTask = new TimerTask() {
            @Override
            public void run() {
                shouldShowCenterIndicator = false;
                postInvalidate();
            }
        };
        timer.schedule(hideCenterIndicatorTask, CENTER_INDICATOR_TIME_MILLIS);

        invalidate();
    }

    /**
     * Returning true tells the detector the event was used, so in onScale the next factor is
     * measured from this event's span.
     */
    private boolean placeZoomIndicator(ScaleGestureDetector detector) {
        zoomIndicatorX = detector.getFocusX();
        zoomIndicatorY = detector.getFocusY();
        zoomSpan = detector.getCurrentSpan();
        invalidate();
        return true;
    }

    private class GestureTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            AxisLog.d("PTZ onTouchEvent " + e.getX() + " " + e.getY());

            // The tap point is rounded to whole pixels and sent with the view's current width and
            // height.
            ptzCoordinator.executeCommand(new PtzCenterCommand(getPoint(e), new PtzSize(getWidth(), getHeight())));
            placeCenterIndicator(e.getX(), e.getY());
            return true;
        }
    }

    private class GestureZoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = true;

            // Starts the sum afresh for each pinch.
            zoomScaleFactor = getZoomScaleFactorDifference(detector);

            return placeZoomIndicator(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors 1.1 then 1.05 add 0.1 and 0.05; pinching inward gives factors below 1 and so
            // lowers the sum.
            zoomScaleFactor += getZoomScaleFactorDifference(detector);

            return placeZoomIndicator(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = false;

            AxisLog.d("PTZ onScaleEnd " + zoomIndicatorX + " " + zoomIndicatorY + " zoomScaleFactor: " + zoomScaleFactor);

            // Truncates the focus to whole pixels, unlike getPoint, which rounds.
            PtzPoint point = new PtzPoint((int) zoomIndicatorX, (int) zoomIndicatorY);
            ptzCoordinator.executeCommand(new PtzCenterCommand(point, new PtzSize(getWidth(), getHeight())));
            // The center command is sent before the zoom command.
            ptzCoordinator.executeCommand(new PtzZoomCommand(zoomScaleFactor));

            invalidate();
        }

        private float getZoomScaleFactorDifference(ScaleGestureDetector detector) {
            // A factor of 1.2 gives 0.2, and 0.9 gives -0.1.
            return detector.getScaleFactor() - 1;
        }
    }

    private PtzPoint getPoint(MotionEvent event) {
        return new PtzPoint(Math.round(event.getX()), Math.round(event.getY()));
    }
}
