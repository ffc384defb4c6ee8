/*
 * Trigger kinds keyed by lowercase descriptions; from() lowercases its input before matching, so
 * "MotionDetection" gives MOTION_DETECTION, while null or unrecognized text gives UNKNOWN.
 */
package com.dortedex.acs.database.notification

enum class TriggerType(val description: String) {
    MOTION_DETECTION("motiondetection"),
    DEVICE_EVENT("deviceevent"),
    IO("io"),
    HTTPS("httpstrigger"),
    ACCESS_CONTROL("accesscontroltrigger"),
    TAMPERING("tampering"),
    SYSTEM("system"),
    MANUAL("manualtrigger"),
    CROSS_LINE_DETECTION("axiscrosslinedetection"),
    UNKNOWN("unknown");

    companion object {
        fun from(description: String?) =
            values().firstOrNull { it.description == description?.lowercase() } ?: UNKNOWN
    }
}
