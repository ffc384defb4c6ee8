/*
 * Holds one recording segment returned for a camera, with times as epoch milliseconds and trigger,
 * codec and audio as integer codes. The companion constants name those codes. Because it is not a
 * data class, equality is by identity, which the set-based filtering in FetchTimebox relies on
 * when removing faulty instances.
 */
package com.dortedex.acs.video.playback.timeline

import com.dortedex.lib.log.LogFormat

class Recording(
    val cameraId: String,
    val sequenceId: String,
    val isOngoing: Boolean,
    val triggerTime: Long,
    val sequenceStartTime: Long,
    val startTime: Long,
    val endTime: Long,
    val recordingTrigger: Int,
    val videoEncoding: Int,
    val resolution: String,
    val resolutionWidth: Int,
    val resolutionHeight: Int,
    val frameRate: Int,
    val audioFormat: Int
) {
    companion object {
        // Type values for trigger
        const val UNKNOWN = -999
        /**
         * TimelineEventUtil maps each trigger code to a UiEventType, and UNKNOWN or any unlisted
         * value becomes PRIO_6.
         */
        const val MOTION_DETECTION = 1
        const val MANUAL = 2
        const val CONTINUOUS = 3
        const val FAILOVER = 4
        const val RULE = 5

        // Type values for video codec
        const val VIDEO_UNKNOWN = -999
        /**
         * Only H264, and H265 on systems that support it, are stored as timeline events; MJPEG is
         * logged and dropped.
         */
        const val VIDEO_H264 = 1
        const val VIDEO_MJPEG = 2
        const val VIDEO_H265 = 3

        // Type values for audio codec
        const val AUDIO_UNKNOWN = -999
        /**
         * Audio codes are only carried and printed here, never checked by the fetch path.
         */
        const val AUDIO_NONE = 1
        const val AUDIO_G711 = 2
        const val AUDIO_G726 = 3
        const val AUDIO_AAC = 4
    }

    /**
     * Formats the four times as readable timestamps, which makes the warnings logged for invalid
     * recordings legible.
     */
    override fun toString(): String {
        return "Recording{" +
                "cameraId='" + cameraId + '\'' +
                ", sequenceId='" + sequenceId + '\'' +
                ", isOngoing=" + isOngoing +
                ", triggerTime='" + LogFormat.millisToString(triggerTime) + '\'' +
                ", sequenceStartTime='" + LogFormat.millisToString(sequenceStartTime) + '\'' +
                ", startTime='" + LogFormat.millisToString(startTime) + '\'' +
                ", endTime='" + LogFormat.millisToString(endTime) + '\'' +
                ", recordingTrigger=" + recordingTrigger +
                ", videoEncoding=" + videoEncoding +
                ", resolution='" + resolution + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                ", frameRate=" + frameRate +
                ", audioFormat=" + audioFormat +
                '}'
    }
}
