/*
 * Thrown only from debug-build fetches; the message reads like "2/10 invalid recordings in timebox
 * at" followed by the timebox start.
 */
package com.dortedex.acs.video.playback.timeline

import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.timeline.Timebox

internal class InvalidRecordingsException(
    logId: String,
    systemName: String,
    timebox: Timebox,
    invalidRecordings: Int,
    totalRecordings: Int
) : RuntimeException(
    "$logId on $systemName: Found $invalidRecordings/$totalRecordings " +
            "invalid recordings in timebox at ${LogFormat.millisToString(timebox.start)}"
)
