package com.dortedex.lib.ptz.communication.commands;

/**
 * Zooms by the change of a pinch's scale: positive zooms in, negative out.
 */
public class PtzZoomCommand extends PtzCommand {
    private final float scale;

    public PtzZoomCommand(float scale) {
        super(Type.ZOOM);
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }
}
