/*
 * Builds one analytics event per finished doorstation call: logEndCall turns the call's
 * AnalyticsCallInfo into a Bundle, adds only the fields that were measured, and logs it as a
 * doorstation/call FEATURE event. Door-unlock statistics live in companion state shared by every
 * instance. addUnlockDoorAttempt accumulates them, and logEndCall reports and then clears them, so
 * all attempts made between two logEndCall calls are counted in the later call.
 */
package com.dortedex.acs.doorstation

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo
import com.dortedex.lib.doorstation.analytics.DoorstationAnalytics

/**
 * Implementation class for the DoorstationAnalytics interface
 * Makes sure that all of the gathered doorstation analytics data
 * gets sent at the end of a call. Also makes it so the caller
 * only sends the information pieces you wish to send.
 */
class AnalyticsDoorstation : DoorstationAnalytics {
    companion object {
        //Keeps track of the unlock door attempts per call, and the total success rate.
        private var haveOpenedDoor = false
        private var openDoorAttempts = 0
        private var openDoorTotalSuccessRate = 0

        fun addUnlockDoorAttempt(successRate: Int) {
            haveOpenedDoor = true
            // Running integer average: the postfix ++ gives the old count to the multiplication
            // and the new count as divisor. With rates 80, 50 and 70 the steps are (0*0+80)/1=80,
            // (1*80+50)/2=65 and (2*65+70)/3=66, the last truncated from 66.67.
            openDoorTotalSuccessRate = (openDoorAttempts++ * openDoorTotalSuccessRate + successRate) / openDoorAttempts
        }

        object AcsEndReason {
            const val NO_REMOTE_ACCESS_SYSTEM = "no_remote_access_system"
            const val SYSTEM_NOT_LOGGED_IN = "system_not_logged_in"
            const val NO_SPEAK_PRIVILEGE = "no_speak_permission"
            const val NO_SYSTEM_FOUND = "no_system_found"
            const val CAMERA_NOT_FOUND_IN_SYSTEM = "camera_not_found_in_system"
            const val USER_DISABLED_CALLS = "user_disabled_calls"
            const val PARSE_NOTIFICATION_FAILED = "parse_notification_failed"
        }

        internal object Param {
            const val DOOR_STATION_WARNING = "door_station_warning"
            const val AUDIO_TRANSMISSION_RETRIES = "audio_transmission_retries"
            const val SUCCESSFUL_VIDEO_STREAM_STARTS = "video_stream_successful_starts"
            const val VIDEO_STREAM_START_RETRIES = "video_stream_start_retries"
            const val UNLOCKED_DOOR_ATTEMPTS = "unlock_door_attempts"
            const val UNLOCKED_DOOR_SUCCESS_RATE = "unlock_door_success_rate"
        }
    }

    override fun logEndCall(info: AnalyticsCallInfo) {
        val bundle = Bundle()
        bundle.putString("reason", info.callEndReason)
        // -1 marks a duration that was not recorded, so its key is left out; milliseconds are
        // truncated to whole seconds, so 12500 becomes 12.
        if(info.ringingDuration != -1L)
        bundle.putInt("ringing_duration", (info.ringingDuration / 1000).toInt())
        if(info.callDuration != -1L)
        bundle.putInt("call_duration", (info.callDuration / 1000).toInt())
        if(info.doorStationWarning != null)
        bundle.putString(Param.DOOR_STATION_WARNING, info.doorStationWarning.analyticsString)
        if (info.audioTransmissionRetries != 0)
            bundle.putInt(Param.AUDIO_TRANSMISSION_RETRIES, info.audioTransmissionRetries)
        if (info.analyticsVideoStreamCounter != null) {
            bundle.putInt(Param.SUCCESSFUL_VIDEO_STREAM_STARTS, info.analyticsVideoStreamCounter.successfulStreamStarts)
            bundle.putInt(Param.VIDEO_STREAM_START_RETRIES, info.analyticsVideoStreamCounter.totalStreamStartRetries)
        }
        // The unlock fields are written for every call, as false and 0 when no attempt was made.
        bundle.putBoolean("unlock_door", haveOpenedDoor)
        bundle.putInt(Param.UNLOCKED_DOOR_ATTEMPTS, openDoorAttempts)
        bundle.putInt(Param.UNLOCKED_DOOR_SUCCESS_RATE, openDoorTotalSuccessRate)

        DataAnalyticsManager.getInstance().logEvent(EventBuilder.getEvent("doorstation", "call"), bundle, EventType.FEATURE)

        // Reset only after logging; without it the next call's average would still be weighted by
        // this call's attempts.
        haveOpenedDoor = false
        openDoorAttempts = 0
        openDoorTotalSuccessRate = 0
    }
}
