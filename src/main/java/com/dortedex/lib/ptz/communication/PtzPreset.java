package com.dortedex.lib.ptz.communication;

/**
 * A PTZ preset position of a camera: older servers know presets by name only, newer ones by
 * number and name.
 */
public class PtzPreset {
    public static final int NO_NUMBER = -1;

    private final int number;
    private final String name;

    public PtzPreset(String name) {
        this(NO_NUMBER, name);
    }

    public PtzPreset(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
