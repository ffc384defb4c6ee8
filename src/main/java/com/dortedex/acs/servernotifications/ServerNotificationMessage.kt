/*
 * Turns a raw remote notification string into a ServerNotificationMessage by reading fields
 * through NotificationParser at three levels: the raw message, its payload and the payload's inner
 * message. Any failure while extracting becomes one NotificationsException.
 */
package com.dortedex.acs.servernotifications

import com.dortedex.acs.accws.notifications.NotificationParser
import com.dortedex.acs.accws.notifications.NotificationsException

class ServerNotificationMessage(
    val messageId: String,
    val senderId: String,
    val cameraId: String?,
    val timeStamp: String,
    val serverId: String,
    val notificationMessage: String
) {
    companion object {
        fun buildFromRemoteData(message: String?): ServerNotificationMessage {
            return try {
                val payload = NotificationParser.getPayload(message)
                val payloadMessage = NotificationParser.getPayloadMessage(payload)
                val cameraMessage = NotificationParser.getOptCameraMessage(payloadMessage)

                val messageId: String = NotificationParser.getMessageId(payload)
                // Timestamp and sender are read from the outer message string, not from the
                // payload.
                val timeStamp: String = NotificationParser.getTimeStamp(message)
                val senderId: String = NotificationParser.getSenderId(message)

                val serverId: String = NotificationParser.getServerId(payloadMessage)
                // Camera data is optional: when there is no camera message, cameraId stays null
                // instead of failing.
                val cameraId: String? = cameraMessage?.let { NotificationParser.parseCamera(it) }
                val serverNotificationMessage: String =
                    NotificationParser.getServerNotificationMessage(payloadMessage)

                ServerNotificationMessage(
                    messageId,
                    senderId,
                    cameraId,
                    timeStamp,
                    serverId,
                    serverNotificationMessage
                )
            } catch (e: Exception) {
                // Every exception is rewrapped, including one already of this type, and only its
                // string form is kept in the new message.
                throw NotificationsException("Failed to parse server notification from message: $e")
            }
        }
    }
}
