/*
 * Measures how long a stream takes to start for each event and sends the result to analytics.
 * Start times are kept in one shared map keyed by event.toString().
 */
package com.dortedex.acs.video.playback

import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.EventDb

class StreamLoadAnalyticsModel {
    companion object {
        private val startTimes = mutableMapOf<String, Long>()

        fun startMeasuringStreamLoadTime(event: EventDb?) {
            event ?: return

            // Starting again for the same event overwrites the earlier start time.
            startTimes[event.toString()] = System.currentTimeMillis()
        }

        fun logSuccessfulStart(event: EventDb?) {
            event ?: return

            // Logs only if a start was recorded, and removing the entry makes a second call for
            // the same event do nothing.
            val startTime = startTimes[event.toString()] ?: return
            startTimes.remove(event.toString())
            val timeToStart = System.currentTimeMillis() - startTime
            AxisLog.d("Stream successfully started in: ${timeToStart}ms")
            AnalyticsPlayback.logStreamStartedSuccess(timeToStart)
        }
    }
}
