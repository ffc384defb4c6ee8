/*
 * Distinguishes stepping to the previous frame from stepping to the next.
 */
package com.dortedex.lib.streaming.data

enum class FrameStepInfoType {
    /**
     * Signals that previous frame is next to be displayed.
     */
    Backward,

    /**
     * Signals that next frame is next to be displayed.
     */
    Forward;
}
