/*
 * Turns one Recording into an EventDb row attached to a TimeboxDb, choosing the event's
 * UiEventType from the recording's trigger code.
 */
package com.dortedex.acs.video.playback.timeline

import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.TimeboxDb
import com.dortedex.lib.timeline.UiEventType

object TimelineEventUtil {

    // Creates an EventDb from the Recording given as a parameter, linked to the given TimeboxDb.
    fun createEventDb(timeboxDb: TimeboxDb, recording: Recording): EventDb {
        // The id joins sequence id and start time as text, for example "abc" with 1000 gives
        // "abc1000", so segments of one sequence get different ids; the sequence start and end
        // come first, then the segment's own start and end.
        return EventDb(
            recording.sequenceId + recording.startTime,
            recording.sequenceStartTime,
            recording.endTime,
            recording.startTime, recording.endTime,
            getEventPriority(recording.recordingTrigger), timeboxDb,
            recording.resolutionWidth,
            recording.resolutionHeight,
            recording.frameRate
        )
    }

    /**
     * Failover gives PRIO_1, rule PRIO_2, motion PRIO_3, manual PRIO_4 and continuous PRIO_5; any
     * other code, including UNKNOWN, gives PRIO_6.
     */
    private fun getEventPriority(recordingTrigger: Int): UiEventType {
        return when (recordingTrigger) {
            Recording.MOTION_DETECTION -> UiEventType.PRIO_3
            Recording.MANUAL -> UiEventType.PRIO_4
            Recording.CONTINUOUS -> UiEventType.PRIO_5
            Recording.FAILOVER -> UiEventType.PRIO_1
            Recording.RULE -> UiEventType.PRIO_2
            else -> UiEventType.PRIO_6
        }
    }
}
