package com.dortedex.acs.video.playback.scrubbing

import com.dortedex.lib.scrubbing.ScrubFrameData
import com.dortedex.lib.scrubbing.ScrubbingRenderer
import com.dortedex.lib.timeline.TimelineView

/**
 * Shows the scrub frame for a timeline time while the time lies in a recording.
 */
class ScrubbingHandler(
    private val scrubEventProvider: ScrubEventProvider,
    private val scrubbingSourceProvider: ScrubbingSourceProvider,
    private val scrubbingRenderer: ScrubbingRenderer,
    private val timeline: TimelineView
) {

    /**
     * Renders the frame at [frameData]'s time; returns false, rendering nothing, when no recording
     * is under that time.
     */
    fun renderScrubbingImage(frameData: ScrubFrameData): Boolean {
        val event = scrubEventProvider.currentScrubEvent ?: return false
        if (frameData.timestamp < event.startTimeMillis || frameData.timestamp > event.endTimeMillis) {
            return false
        }
        scrubbingRenderer.render(frameData)
        return true
    }
}
