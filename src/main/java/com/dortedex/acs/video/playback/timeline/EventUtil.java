/*
 * Converts a Recording into an EventDb for the playback timeline, attaching the given TimeboxDb
 * and choosing the event priority from the recording's trigger code.
 */
package com.dortedex.acs.video.playback.timeline;

import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.UiEventType;

class EventUtil {
  static EventDb createEventDb(TimeboxDb timeboxDb, Recording recording) {
    // The id combines sequence id and start time; the end time fills both end arguments, while
    // sequence start and recording start fill separate start arguments.
    return new EventDb(
        recording.getSequenceId() + recording.getStartTime(),
        recording.getSequenceStartTime(),
        recording.getEndTime(),
        recording.getStartTime(),
        recording.getEndTime(),
        getEventPriority(recording.getRecordingTrigger()),
        timeboxDb,
        recording.getResolutionWidth(),
        recording.getResolutionHeight(),
        recording.getFrameRate());
  }

  private static UiEventType getEventPriority(int recordingTrigger) {
    // Maps the recording trigger code to a timeline event priority; unknown codes get PRIO_6.
    switch (recordingTrigger) {
      case Recording.MOTION_DETECTION:
        return UiEventType.PRIO_3;
      case Recording.MANUAL:
        return UiEventType.PRIO_4;
      case Recording.CONTINUOUS:
        return UiEventType.PRIO_5;
      case Recording.FAILOVER:
        // Failover ranks as PRIO_1 even though it is listed fourth; case order does not follow
        // priority order.
        return UiEventType.PRIO_1;
      case Recording.RULE:
        return UiEventType.PRIO_2;
      default:
        return UiEventType.PRIO_6;
    }
  }
}
