package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;

/**
 * Centers the camera on a point of the view, given with the view's size.
 */
public class PtzCenterCommand extends PtzCommand {
    private final PtzPoint point;
    private final PtzSize size;

    public PtzCenterCommand(PtzPoint point, PtzSize size) {
        super(Type.CENTER);
        this.point = point;
        this.size = size;
    }

    public PtzPoint getPoint() {
        return point;
    }

    public PtzSize getSize() {
        return size;
    }
}
