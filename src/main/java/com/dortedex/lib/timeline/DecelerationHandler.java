/*
 * Drives a fling-style deceleration by posting one Runnable to an Android Handler every 20 ms.
 * startAnimation seeds or restarts a VelocityDecelerator and schedules the first tick. Each tick
 * takes the next frame from the decelerator, passes a signed delta to translate, and reposts
 * itself. When the decelerator stops moving, the loop ends with exactly one stopped call.
 * stopAnimation instead clears the flag, so the pending tick does nothing and stopped is not
 * called.
 */
package com.dortedex.lib.timeline;

import android.os.Handler;

import com.dortedex.lib.log.AxisLog;

public class DecelerationHandler {

    private static final String TAG = DecelerationHandler.class.getSimpleName();
    private static final int ANIMATION_DELAY_MILLIS = 20;

    private VelocityDecelerator velocityDecelerator;
    private DecelerationCallback callback;
    /**
     * Read on every tick; setting it false makes an already-posted tick return without
     * translating, rescheduling or calling stopped.
     */
    private boolean runDecelerationAnimation;
    private Handler handler;

    private Runnable decelerationRunnable = new Runnable() {
        @Override
        public void run() {
            if (runDecelerationAnimation) { // Cleared by stopAnimation().
                if (velocityDecelerator != null && velocityDecelerator.isMoving()) {
                    velocityDecelerator.calculateFreezeFrameData();
                    // The distances are multiplied by a direction factor so that translate
                    // receives a signed delta per frame.
                    float deltaX = velocityDecelerator.getDirectionX() * velocityDecelerator.getDeltaDistanceX();
                    float deltaY = velocityDecelerator.getDirectionY() * velocityDecelerator.getDeltaDistanceY();
                    AxisLog.v(TAG, "callback translate: dx=" + deltaX + ", dy=" + deltaY);
                    callback.translate(deltaX, deltaY);
                    if (handler != null) {
                        // Reposting keeps the loop alive; with a null handler the animation stalls
                        // after this frame and stopped is never called.
                        handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
                    } else {
                        AxisLog.w(TAG, "handler is null");
                    }
                } else {
                    AxisLog.v(TAG, "Deceleration animation is done.");
                    runDecelerationAnimation = false;
                    AxisLog.v(TAG, "callback stopped");
                    callback.stopped();
                }
            }
        }
    };

    /**
     * The handler may be null here, but it must then be supplied through setHandler before
     * startAnimation, or no tick is ever scheduled.
     */
    public DecelerationHandler(final DecelerationCallback callback, final Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public DecelerationHandler(final DecelerationCallback callback) {
        this(callback, null);
    }

    public void setHandler(final Handler handler) {
        this.handler = handler;
    }

    public void startAnimation(float velocityX, float velocityY) {
        AxisLog.v(TAG, "Start deceleration animation");
        // The decelerator is created on the first fling and reused afterwards, restarted with the
        // new velocities.
        if (velocityDecelerator == null) {
            velocityDecelerator = new VelocityDecelerator(velocityX, velocityY);
        } else {
            velocityDecelerator.start(velocityX, velocityY);
        }
        runDecelerationAnimation = true;
        if (handler != null) {
            handler.removeCallbacks(decelerationRunnable);
            handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
        } else {
            AxisLog.w(TAG, "handler is null");
        }
    }

    public void stopAnimation() {
        AxisLog.v(TAG, "Stop deceleration animation");
        runDecelerationAnimation = false;
        if (velocityDecelerator != null) {
            velocityDecelerator.stop();
        }
    }

    public boolean isMoving() {
        return velocityDecelerator != null && velocityDecelerator.isMoving();
    }

    public interface DecelerationCallback {
        void translate(float deltaX, float deltaY);

        void stopped();
    }
}
