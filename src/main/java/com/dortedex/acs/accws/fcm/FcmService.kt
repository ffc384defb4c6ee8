/*
 * Receives Firebase Cloud Messaging pushes, reads the event type from the payload's "message"
 * entry and hands that entry to the handler for the type. Door station events always go to
 * DoorStationEventHandler, while custom notifications reach ServerNotificationEventHandler only in
 * debug builds. A refreshed registration token is stored through FcmTokenPrefsHelper. Payloads
 * whose type cannot be parsed are logged and dropped.
 */
package com.dortedex.acs.accws.fcm

import com.dortedex.acs.accws.exceptions.EventTypeException
import com.dortedex.acs.accws.notifications.NotificationParser
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.lib.log.AxisLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FcmService : FirebaseMessagingService() {

    companion object {
        /**
         * These strings are compared against the parsed event type text, so they must match what
         * the push payload carries.
         */
        const val DOORSTATION_EVENT = "doorStationStateChanged"
        const val CUSTOM_NOTIFICATION = "customNotification"
    }

    /** The push message types that this service tells apart, by their event type text. */
    enum class FcmEventType(val type: String) {
        DOOR_STATION(DOORSTATION_EVENT),
        CUSTOM_NOTIFICATION(FcmService.CUSTOM_NOTIFICATION)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        handleNotificationMessage(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AxisLog.d("Token Refreshed")
        FcmTokenPrefsHelper(this).setToken(token)
    }

    private fun handleNotificationMessage(remoteMessage: RemoteMessage) {
        AxisLog.i("Received notification message: ${remoteMessage.data}")
        // Only the "message" entry is used; when it is absent the value is null and parsing fails
        // into the ignored path.
        val data = remoteMessage.data["message"]
        val eventType = try {
            parseEventType(data)
        } catch (e: EventTypeException) {
            AxisLog.i("Ignoring notification message: ${e.message}")
            return
        }
        // A type matching neither constant falls through the when and is dropped without a log
        // line.
        when (eventType) {
            DOORSTATION_EVENT -> DoorStationEventHandler.handleEvent(data, AcsApplication.getContext())
            // Outside debug builds custom notifications are received but not handled.
            CUSTOM_NOTIFICATION -> if (FeatureVisibilityHelper.isDebugBuild())
                ServerNotificationEventHandler.handleEvent(data, AcsApplication.getContext())
        }
    }

    private fun parseEventType(message: String?): String {
        return try {
            NotificationParser.getEventType(message)
        } catch (e: Exception) {
            // Any parser failure becomes EventTypeException, which the caller catches so
            // that the message is ignored.
            throw EventTypeException("Couldn't parse event type")
        }
    }
}
