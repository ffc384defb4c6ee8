/*
 * Immutable x and y in view pixels; PtzCenterCommand pairs it with the view's PtzSize.
 */
package com.dortedex.lib.ptz.communication;

/**
 * A point in view pixels.
 */
public class PtzPoint {
    private final int x;
    private final int y;

    public PtzPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
