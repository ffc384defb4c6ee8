package com.dortedex.acs.video.playback.scrubbing

import com.dortedex.lib.timeline.EventDb

/**
 * Gives the recording under the timeline while the user scrubs, or null where there is none.
 */
interface ScrubEventProvider {
    val currentScrubEvent: EventDb?
}
