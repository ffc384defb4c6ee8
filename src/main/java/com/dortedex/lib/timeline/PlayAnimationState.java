/*
 * Paces playback animation against timestamps that arrive in bursts. update() turns each new
 * timestamp into a delta, feeds it to a MovingAverage and adds it to accumulatedMillis, the
 * backlog still to animate. getDelta() then drains part of that backlog per animation step, and
 * speedFactor, set from how far the backlog is ahead of one average frame, shortens delays so the
 * animation catches up. hasMillis() and shouldStart() use the backlog to stop and restart the
 * animation.
 */
package com.dortedex.lib.timeline;

import com.dortedex.lib.log.AxisLog;

class PlayAnimationState {
    private static final int TO_BIG_TIMESTAMP_FACTOR = 20;
    private volatile long accumulatedMillis;
    private boolean addInitialMargin;
    private boolean stopped;
    private MovingAverage deltaAverage = new MovingAverage();
    private volatile long lastTimestamp;
    private float speedFactor = 1f;

    /**
     * Holds back one average frame as a margin when the backlog exceeds it and then adds steps of
     * delta until the scaled delay reaches 25 or the target is met; the amount returned is removed
     * from the backlog.
     */
    public synchronized long getDelta(float delta) {
        if (accumulatedMillis > deltaAverage.get() * 2) {
            // Several frames collected for animation (data arrives faster than animation).
            AxisLog.v("playAnimation catching up.");
        } else  if (accumulatedMillis > deltaAverage.get()){
            // At least one full frame collected for animation.
            AxisLog.v("playAnimation in current frame.");
        } else {
            // Animation update is located in margin area of current frame.
            AxisLog.v("playAnimation in margin frame.");
        }

        long toAnimate;
        if (accumulatedMillis > deltaAverage.get()) {
            // How many millis to animate, consider future data.
            toAnimate = accumulatedMillis - deltaAverage.get();
        } else {
            toAnimate = accumulatedMillis;
            // When the backlog is within one frame there is no catching up, so the animation runs
            // at normal speed.
            speedFactor = 1;
        }

        long animationMillis = 0;
        // Example: speedFactor 0.5, delta 16, toAnimate 80: steps go 0, 16, 32, 48, 64, and at 64
        // the delay is 32, so 64 is returned and 16 stays accumulated.
        while (getDelay(animationMillis) < 25 &&
                animationMillis < toAnimate) {
            if (animationMillis + delta < toAnimate) {
                animationMillis += delta;
            } else {
                animationMillis = toAnimate;
            }
        }

        accumulatedMillis -= animationMillis;
        return animationMillis;
    }

    public synchronized long getDelay(long delta) {
        return Math.round(speedFactor * delta);
    }

    public synchronized boolean hasMillis() {
        boolean hasMillis = accumulatedMillis > 0;
        // Marks the animation as stopped once the backlog is used up, which shouldStart() checks.
        stopped = !hasMillis;
        return hasMillis;
    }

    public boolean shouldStart() {
        // Restarts only after a stop and once two average frames have built up, so a restart has a
        // margin to draw from.
        return accumulatedMillis >= deltaAverage.get() * 2 && stopped;
    }

    public synchronized void update(long timestampMillis) {
        // A timestamp of 0 acts as a reset: the next timestamp is measured from 0 and an extra
        // margin is added.
        if (timestampMillis == 0) {
            clearAnimationData();
            lastTimestamp = 0;
            addInitialMargin = true;
            return;
        }

        if (timestampMillis < 0) {
            AxisLog.w("Ignoring negativ timestamp. timestampMillis=" + timestampMillis);
            return;
        }

        // Example: with the last timestamp at 100, anything above 2000 is dropped without changing
        // state.
        if (lastTimestamp != 0 && lastTimestamp * TO_BIG_TIMESTAMP_FACTOR < timestampMillis) {
            // Ignore timestamps far larger than the previous one.
            AxisLog.w("Ignoring timestamp that is bigger than excpected. timestampMillis=" + timestampMillis);
            return;
        }

        long delta = timestampMillis - lastTimestamp;
        lastTimestamp = timestampMillis;
        deltaAverage.add(delta);
        // The delta is added to the backlog even when MovingAverage rejected it as out of range.
        accumulatedMillis += delta;

        if (deltaAverage.get() == 0) {
            AxisLog.i("No valid moving average. Can't start animation yet.");
            return;
        }

        // Add one average delta as margin after a reset.
        if (addInitialMargin) {
            addInitialMargin = false;
            accumulatedMillis += deltaAverage.get();
        }

        // Example: average 40 and backlog 120 give 40 / 80 = 0.5, so getDelay halves the delay of
        // each step.
        if (accumulatedMillis > deltaAverage.get() * 2) {
            speedFactor = (float) deltaAverage.get() /
                    (float) (accumulatedMillis - deltaAverage.get());
        } else {
            speedFactor = 1;
        }

        AxisLog.v("playAnimationState: speedFactor=" + speedFactor +
                ", delta=" + delta + ", averageDelta=" + deltaAverage.get() +
                ", accumulatedMillis="+ accumulatedMillis);
    }

    public void clearAnimationData() {
        speedFactor = 1;
        accumulatedMillis = 0;
        deltaAverage.clear();
        stopped = true;
    }
}
