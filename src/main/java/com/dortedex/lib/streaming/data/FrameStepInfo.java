package com.dortedex.lib.streaming.data;

/**
 * A request to step one frame forward or backward.
 */
public class FrameStepInfo {

    private final FrameStepInfoType type;

    public FrameStepInfo(FrameStepInfoType type) {
        this.type = type;
    }

    public FrameStepInfoType getType() {
        return type;
    }
}
