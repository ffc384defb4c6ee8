/*
 * Handles door station push payloads: each message is parsed, checked against the user's call
 * setting, then resolved to a stored system and camera before the call manager changes call state.
 * If the camera is missing on a found system, that system is synced and the lookup retried with
 * resync turned off, so the retry cannot start another sync. All failures end in one handler,
 * which records a reason in call analytics for remote-initiated calls and otherwise records only
 * parse failures. Accepted-elsewhere and missed-call events can also show a local notification.
 */
package com.dortedex.acs.accws.fcm

import android.content.Context
import com.dortedex.acs.accws.exceptions.NoCameraFoundException
import com.dortedex.acs.accws.exceptions.NoRemoteAccessException
import com.dortedex.acs.accws.exceptions.NoSpeakPrivilegeException
import com.dortedex.acs.accws.exceptions.NoSystemFoundException
import com.dortedex.acs.accws.exceptions.SystemNotLoggedInException
import com.dortedex.acs.accws.exceptions.UserDisabledCallsException
import com.dortedex.acs.accws.notifications.NotificationsException
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.doorstation.DoorStationNotificationMessage
import com.dortedex.acs.login.SystemModel
import com.dortedex.acs.notifications.doorstation.AcsDoorStationResource
import com.dortedex.acs.notifications.NotificationChannelUtils
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.doorstation.DoorStationCallEvent
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager
import com.dortedex.lib.log.AxisLog
import java.text.ParseException

object DoorStationEventHandler {


    /**
     * Entry point for a push payload. Every exception is swallowed here and handled with the
     * message's event type once it is parsed, so a refused incoming call (calls disabled) reaches
     * analytics with its reason, and parse failures with theirs.
     */
    fun handleEvent(message: String?, context: Context) {
        // Stays null if parsing throws, so the handler takes its non-remote branch, where
        // NotificationsException and ParseException count as parse failures.
        var eventType: DoorStationCallEvent? = null
        try {
            val doorStationMessage = DoorStationNotificationMessage.buildFromRemoteData(message)
            eventType = doorStationMessage.eventType
            // With calls disabled, only a remote-initiated event becomes an exception; every other
            // event is dropped with just a debug log.
            if(!SettingsPrefsHelper.receiveDoorstationCalls()){
                if (doorStationMessage.eventType == DoorStationCallEvent.INITIATED_BY_REMOTE ) {
                    throw UserDisabledCallsException("Door stations calls disabled by user.")
                }
                AxisLog.d("Door station notifications have been disabled by user. Ignoring received event")
                return
            }
            // True allows one system resync if the camera is not found.
            attemptCallStateChange(doorStationMessage, context, true)
        } catch (e: Exception) {
            handleDoorstationException(e, eventType)
        }
    }

    private fun attemptCallStateChange(doorStationMessage: DoorStationNotificationMessage, context: Context, attemptSystemResyncOnDiscovery: Boolean) {
        // Kept outside the try so a missing camera can trigger a resync of the found system
        var system: SystemInfo? = null
        // A new model is built on every attempt, including the retry after a resync.
        val verificationModel = FcmMessageVerificationModel(context, context.contentResolver)

        try {
            system = verificationModel.getSystem(doorStationMessage)
            val camera = verificationModel.getCamera(doorStationMessage, system)
            performCallStateChange(doorStationMessage, verificationModel, context, system, camera)
        } catch (e: NoCameraFoundException) {
            // On the retry (flag false), or when no system was resolved, the missing camera is
            // reported instead of resyncing.
            if(attemptSystemResyncOnDiscovery && system != null) {
                resyncSystem(doorStationMessage, system, context)
            }
            else {
                handleDoorstationException(e, doorStationMessage.eventType)
            }
        } catch(e: Exception) {
            handleDoorstationException(e, doorStationMessage.eventType)
        }
    }

    private fun resyncSystem(doorStationMessage: DoorStationNotificationMessage, system: SystemInfo, context: Context) {
        AxisLog.d("Start system resync")
        // Each callback retries with resync off, so a second missing camera is reported rather
        // than syncing again.
        val modelListener = object : SystemModel.SystemModelListener {
            override fun onSyncFailed(system: SystemInfo?, errorData: ErrorData) {
                AxisLog.d("Failed to sync system")
                attemptCallStateChange(doorStationMessage,context,false)
            }

            override fun onUpdate(system: SystemInfo, cameraList: List<Camera>?) {
                attemptCallStateChange(doorStationMessage,context,false)
                AxisLog.d("System sync completed")
            }

        }

        val systemModel = SystemModel(modelListener,
                system.databaseId,
                null)
        systemModel.sync()
    }

    private fun performCallStateChange(doorStationMessage: DoorStationNotificationMessage, verificationModel: FcmMessageVerificationModel, context: Context, systemInfo: SystemInfo, camera: Camera) {
        // The returned flag says whether the call state actually changed; it later gates the
        // accepted-elsewhere notification.
        val callStateChanged = DoorStationCallManager.getInstance().changeCallState(context, AcsDoorStationResource(systemInfo,
                camera,
                verificationModel.createCallWarning(camera), null), doorStationMessage.eventType)
        // Only these two events raise an extra notification; other events just change call state.
        if (doorStationMessage.eventType == DoorStationCallEvent.ACCEPTED_BY_REMOTE) {
            showAnsweredByOtherNotification(camera, callStateChanged, systemInfo, doorStationMessage.timestamp)
        } else if (doorStationMessage.eventType == DoorStationCallEvent.NO_ANSWER_BY_REMOTE) {
            showMissedCallNotification(camera, systemInfo, doorStationMessage.timestamp)
        }
    }

    private fun handleDoorstationException(e: Exception, callEvent: DoorStationCallEvent?) {
        // For remote-initiated calls, known failures get a named analytics reason, and any other
        // exception becomes a non-fatal error report.
        if (callEvent != null && callEvent == DoorStationCallEvent.INITIATED_BY_REMOTE) {
            when (e) {
                is NoSystemFoundException -> logFailMessage("no_system_found")
                is SystemNotLoggedInException -> logFailMessage("system_not_logged_in")
                is NoCameraFoundException -> logFailMessage("camera_not_found_in_system")
                is NoRemoteAccessException -> logFailMessage("no_remote_access_system")
                is NoSpeakPrivilegeException -> logFailMessage("no_speak_permission")
                is UserDisabledCallsException -> logFailMessage("user_disabled_calls")
                else -> DataAnalyticsManager.getInstance().logNonFatalError("Failed to handle door station notification")
            }
        } else {
            // For any other or unknown event type, only parse failures are recorded; other
            // exceptions reach only the error log below.
            when (e) {
                is NotificationsException -> logFailMessage("parse_notification_failed")
                is ParseException -> logFailMessage("parse_notification_failed")
            }
        }
        // Written for every exception, whichever branch ran above.
        AxisLog.e("Failed to handle incoming notification with exception $e")
    }

    private fun logFailMessage(ignoreReason: String) {
        // A new record is made per failure, so each refusal is logged as its own ended call with
        // the given reason.
        val analyticsCallInfo = AnalyticsCallInfo(java.lang.System.currentTimeMillis())
        analyticsCallInfo.setCallEnded(-1, ignoreReason, false)
        DoorstationAnalyticsManager.getDoorstationAnalytics().logEndCall(analyticsCallInfo)
    }

    private fun showMissedCallNotification(camera: Camera, system: SystemInfo, timestamp: String) {
        AxisLog.d("Missed call from ${camera.name}")
        // The debug log above is written even when this setting hides the notification.
        if (SettingsPrefsHelper.showMissedCallNotifications()) {
            NotificationChannelUtils.showMissedCallNotification(AcsApplication.getContext(), camera, system, timestamp)
        }
    }

    private fun showAnsweredByOtherNotification(camera: Camera, callStateChanged: Boolean, system: SystemInfo, timestamp: String) {
        AxisLog.d("Answered by other for ${camera.name}")
        // Needs both the user setting and a real state change, so an accept that left the local
        // call state unchanged shows nothing.
        if (SettingsPrefsHelper.showAnsweredByOtherDeviceNotifications() && callStateChanged) {
            NotificationChannelUtils.showAnsweredByOtherNotification(AcsApplication.getContext(), camera, system, timestamp)
        }
    }

}
