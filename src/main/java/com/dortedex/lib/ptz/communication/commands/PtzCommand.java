package com.dortedex.lib.ptz.communication.commands;

/**
 * A PTZ command made by a gesture on the video.
 */
public abstract class PtzCommand {

    public enum Type {
        CENTER,
        ZOOM
    }

    private final Type type;

    PtzCommand(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
