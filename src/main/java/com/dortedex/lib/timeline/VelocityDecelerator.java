package com.dortedex.lib.timeline;

/**
 * Turns a fling velocity (pixels per second) into per-frame distances that shrink by a constant
 * friction until the movement stops. Each call of calculateFreezeFrameData advances one frame of
 * FRAME_MILLIS; the distances are given as positive values with the direction apart.
 */
public class VelocityDecelerator {

    private static final float FRAME_MILLIS = 20f;
    /** Share of the speed kept from one frame to the next. */
    private static final float FRICTION = 0.9f;
    /** Below this speed (pixels per second) the movement counts as stopped. */
    private static final float MIN_VELOCITY = 50f;

    private float velocityX;
    private float velocityY;
    private float deltaDistanceX;
    private float deltaDistanceY;

    public VelocityDecelerator(float velocityX, float velocityY) {
        start(velocityX, velocityY);
    }

    public void start(float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        deltaDistanceX = 0;
        deltaDistanceY = 0;
    }

    public void stop() {
        velocityX = 0;
        velocityY = 0;
    }

    public boolean isMoving() {
        return Math.abs(velocityX) >= MIN_VELOCITY || Math.abs(velocityY) >= MIN_VELOCITY;
    }

    public void calculateFreezeFrameData() {
        deltaDistanceX = Math.abs(velocityX) * FRAME_MILLIS / 1000f;
        deltaDistanceY = Math.abs(velocityY) * FRAME_MILLIS / 1000f;
        velocityX *= FRICTION;
        velocityY *= FRICTION;
    }

    public float getDeltaDistanceX() {
        return deltaDistanceX;
    }

    public float getDeltaDistanceY() {
        return deltaDistanceY;
    }

    public int getDirectionX() {
        return velocityX < 0 ? -1 : 1;
    }

    public int getDirectionY() {
        return velocityY < 0 ? -1 : 1;
    }
}
