/*
 * An immutable pixel width and height, equal by value; toString gives WIDTHxHEIGHT, e.g.
 * 1920x1080.
 */
package com.dortedex.lib.media.data;

/**
 * A width and height in pixels.
 */
public class Resolution {

    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Resolution)) {
            return false;
        }
        Resolution other = (Resolution) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // E.g. 2x1 hashes to 63 and 1x2 to 33, so swapped sides rarely collide.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
