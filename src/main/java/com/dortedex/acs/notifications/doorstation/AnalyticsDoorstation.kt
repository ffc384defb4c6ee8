/*
 * Builds one analytics event for each ended door station call. logEndCall puts the end reason,
 * ringing and call durations in whole seconds, the warning, audio and video retry counts, and,
 * when a resource is present, connection type, keyguard state and lock screen security into a
 * Bundle, then hands it to DataAnalyticsManager. Unlock attempts come in separately through
 * addUnlockDoorAttempt and are kept in companion state shared by every instance. logEndCall copies
 * that state into the event and then resets it, so attempts made before a call ends are reported
 * with that call.
 */
package com.dortedex.acs.notifications.doorstation

import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle

import com.dortedex.acs.application.AcsApplication
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.putBoolean
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo
import com.dortedex.lib.doorstation.analytics.DoorstationAnalytics
import com.dortedex.lib.security.BiometricsAuthenticator

/**
 * Handles analytics for the doorstation use case.
 */
class AnalyticsDoorstation : DoorstationAnalytics {

    @Suppress("ComplexMethod")
    override fun logEndCall(info: AnalyticsCallInfo) {
        val bundle = Bundle()
        bundle.putString(CoreParam.REASON, info.callEndReason)
        // -1 marks an unknown duration, and the key is then left out; milliseconds are divided by
        // 1000 with truncation, so 2999 ms logs as 2.
        if (info.ringingDuration != -1L) bundle.putInt(CoreParam.RINGING_DURATION,
                (info.ringingDuration / 1000).toInt())
        if (info.callDuration != -1L) bundle.putInt(CoreParam.CALL_DURATION,
                (info.callDuration / 1000).toInt())

        info.doorStationWarning?.let { doorStationWarning ->
            bundle.putString(Param.DOOR_STATION_WARNING, doorStationWarning.analyticsString)
        }

        // Zero retries are not logged, so the key appears only when audio transmission was
        // retried.
        if (info.audioTransmissionRetries != 0) {
            bundle.putInt(Param.AUDIO_TRANSMISSION_RETRIES, info.audioTransmissionRetries)
        }

        info.analyticsVideoStreamCounter?.let { counter ->
            bundle.putInt(Param.SUCCESSFUL_VIDEO_STREAM_STARTS, counter.successfulStreamStarts)
            bundle.putInt(Param.VIDEO_STREAM_START_RETRIES, counter.totalStreamStartRetries)
        }

        info.doorStationResource?.let { doorStationResource ->
            val connectionType = if (doorStationResource is AcsDoorStationResource) {
                if (doorStationResource.system.hasRemoteAccess()) "remote"
                else "local"
            } else null
            connectionType?.let { bundle.putString("connection_type", it) }

            val keyguardManager = AcsApplication.context.getSystemService(Context
                    .KEYGUARD_SERVICE) as KeyguardManager

            // Reflects the lock screen at the moment logEndCall runs, not when the call started
            // ringing.
            val keyguardState = if (keyguardManager.isKeyguardLocked) KeyGuardState.LOCKED
            else KeyGuardState.UNLOCKED

            // The first matching branch wins, so an app PIN (non-null authentication info)
            // outranks biometrics: a secured device with both a PIN and biometrics reports
            // DS_APP_PIN_DEVICE_SECURED.
            val lockScreenSecurity: String
            if (doorStationResource.getDoorUnlockAuthenticationInfo() != null && keyguardManager.isDeviceSecure) {
                lockScreenSecurity = LockScreenSecurity.DS_APP_PIN_DEVICE_SECURED
            } else if (doorStationResource.getDoorUnlockAuthenticationInfo() != null && !keyguardManager.isDeviceSecure) {
                lockScreenSecurity = LockScreenSecurity.DS_APP_PIN_DEVICE_UNSECURED
            } else if (BiometricsAuthenticator.isBiometricAuthPossible(AcsApplication.context)) {
                lockScreenSecurity = LockScreenSecurity.BIOMETRIC
            } else if (keyguardManager.isDeviceSecure) {
                lockScreenSecurity = LockScreenSecurity.DS_UNSECURED_DEVICE_SECURED
            } else {
                lockScreenSecurity = LockScreenSecurity.DS_UNSECURED_DEVICE_UNSECURED
            }

            bundle.putString(Param.KEYGUARD_STATE, keyguardState)
            bundle.putString(Param.LOCK_SCREEN_SECURITY, lockScreenSecurity)
        }

        // Read from companion state filled by addUnlockDoorAttempt; with no attempts since the
        // last call these log false, 0 and 0.
        bundle.putBoolean(CoreParam.UNLOCK_DOOR, haveOpenedDoor)
        bundle.putInt(Param.UNLOCKED_DOOR_ATTEMPTS, openDoorAttempts)
        bundle.putInt(Param.UNLOCKED_DOOR_SUCCESS_RATE, openDoorTotalSuccessRate)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.DOOR_STATION, CoreEvent.CALL, bundle, EventType.FEATURE)
        // The reset must come after the values are put into the bundle, so the next call starts
        // counting from zero without losing this call's figures.
        haveOpenedDoor = false
        openDoorAttempts = 0
        openDoorTotalSuccessRate = 0
    }

    companion object {
        /**
         * Shared by every instance and by addUnlockDoorAttempt; holds only attempts made since the
         * last logEndCall.
         */
        private var haveOpenedDoor = false
        private var openDoorAttempts = 0
        private var openDoorTotalSuccessRate = 0

        /**
         * Records an unlock door attempt and updates the running average success rate.
         */
        fun addUnlockDoorAttempt(successRate: Int) {
            haveOpenedDoor = true
            // Integer running mean: the old sum is rebuilt as attempts times mean, the new rate is
            // added, and the result is divided by the incremented count (the left side is
            // evaluated before the increment). Rates 100 then 50 give (0*0+100)/1 = 100, then
            // (1*100+50)/2 = 75; each step truncates, so 100 then 51 also gives 75.
            openDoorTotalSuccessRate = (openDoorAttempts * openDoorTotalSuccessRate + successRate) /
                    ++openDoorAttempts
        }

        object AcsEndReason {
            const val NO_SYSTEM_FOUND = "no_system_found"
            const val NO_SPEAK_PRIVILEGE = "no_speak_permission"
            const val USER_DISABLED_CALLS = "user_disabled_calls"
            const val PARSE_NOTIFICATION_FAILED = "parse_notification_failed"
            const val NO_REMOTE_ACCESS_SYSTEM = "no_remote_access_system"
            const val CAMERA_NOT_FOUND_IN_SYSTEM = "camera_not_found_in_system"
            const val SYSTEM_NOT_LOGGED_IN = "system_not_logged_in"
            const val FOREGROUND_SERVICE_START_NOT_ALLOWED = "foreground_not_allowed"
        }

        /**
         * Bundle keys sent to analytics; changing a value changes the field name the event
         * carries.
         */
        object Param {
            const val DOOR_STATION_WARNING = "door_station_warning"
            const val AUDIO_TRANSMISSION_RETRIES = "audio_transmission_retries"
            const val VIDEO_STREAM_START_RETRIES = "video_stream_start_retries"
            const val SUCCESSFUL_VIDEO_STREAM_STARTS = "video_stream_successful_starts"
            const val KEYGUARD_STATE = "keyguard_state"
            const val LOCK_SCREEN_SECURITY = "lock_screen_security"
            const val UNLOCKED_DOOR_ATTEMPTS = "unlock_door_attempts"
            const val UNLOCKED_DOOR_SUCCESS_RATE = "unlock_door_success_rate"
        }

        object KeyGuardState {
            const val LOCKED = "locked"
            const val UNLOCKED = "unlocked"
        }

        /**
         * Values chosen by the ordered branch chain in logEndCall.
         */
        object LockScreenSecurity {
            const val BIOMETRIC = "biometric"
            const val DS_APP_PIN_DEVICE_SECURED = "ds_app_pin_device_secured"
            const val DS_APP_PIN_DEVICE_UNSECURED = "ds_app_pin_device_unsecured"
            const val DS_UNSECURED_DEVICE_UNSECURED = "ds_unsecured_device_unsecured"
            const val DS_UNSECURED_DEVICE_SECURED = "ds_unsecured_device_secured"
        }
    }
}
