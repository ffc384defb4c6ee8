package com.dortedex.lib.scrubbing

/**
 * A request for the scrub frame at a time in milliseconds; a delta frame is the exact frame at
 * that time, otherwise the nearest I-frame will do.
 */
data class ScrubFrameData(val timestamp: Long, val requestDeltaFrame: Boolean = false) {
    val name: String
        get() = if (requestDeltaFrame) "delta-frame" else "I-frame"
}
