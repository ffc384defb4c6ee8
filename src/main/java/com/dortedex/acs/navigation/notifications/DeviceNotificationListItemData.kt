/*
 * Turns a NotificationWithCamera into a flat row model for the notification list. from copies the
 * notification and camera fields, uses empty strings for a missing camera name or message, and
 * formats the time of day and the date. Door station notifications take their label and icon from
 * the call state through the CallState extensions, and all other types take them from the trigger
 * type. A null call state gives null for both, and so does INITIATED.
 */
package com.dortedex.acs.navigation.notifications

import com.dortedex.acs.database.notification.MessageType

data class DeviceNotificationListItemData(
    val notificationId: Long,
    val systemDatabaseId: Long,
    val timestamp: Long,
    val initiationTime: Long,
    val formattedTimeOfDay: String,
    val formattedDate: String,
    val messageId: String?,
    val cameraId: String?,
    val cameraName: String,
    val cameraModel: String?,
    @androidx.annotation.StringRes val triggerTypeResId: Int?,
    val triggerTypeValue: String?,
    val callStateName: String?,
    @androidx.annotation.DrawableRes val typeIconId: Int?,
    val message: String,
    val isRead: Boolean
) {
    companion object {
        /**
         * uses24HourFormat affects only formattedTimeOfDay. callStateName is the enum constant
         * name, not a localized string.
         */
        fun from(notificationWithCamera: NotificationWithCamera, uses24HourFormat: Boolean): DeviceNotificationListItemData {
            val cameraName = notificationWithCamera.camera.name ?: ""
            val callState = notificationWithCamera.notification.callState
            val description = notificationWithCamera.notification.message ?: ""

            return DeviceNotificationListItemData(
                notificationId = notificationWithCamera.notification.id,
                systemDatabaseId = notificationWithCamera.notification.systemDatabaseId,
                timestamp = notificationWithCamera.notification.timestamp,
                initiationTime = notificationWithCamera.notification.initiationTime,
                formattedTimeOfDay = notificationWithCamera.notification.timeOfDayUiString(uses24HourFormat),
                formattedDate = notificationWithCamera.notification.dateUiString(),
                messageId = notificationWithCamera.notification.messageId,
                cameraId = notificationWithCamera.camera.cameraId,
                cameraName = cameraName,
                cameraModel = notificationWithCamera.camera.model,
                triggerTypeResId = typeResId(notificationWithCamera.notification),
                triggerTypeValue = notificationWithCamera.notification.triggerTypeValue,
                callStateName = callState?.name,
                typeIconId = typeIconId(notificationWithCamera.notification),
                message = description,
                isRead = notificationWithCamera.notification.isRead
            )
        }

        /**
         * For a door station, NO_ANSWER gives the missed call string, and a null call state gives
         * null instead of falling back to the trigger type.
         */
        private fun typeResId(notification: SearchableNotification): Int? {
            return if (notification.messageType == MessageType.DOOR_STATION) {
                notification.callState?.stringResId()
            } else {
                notification.triggerType.stringResId()
            }
        }

        /**
         * Uses the same branch as typeResId, so the label and the icon always come from the same
         * source.
         */
        private fun typeIconId(notification: SearchableNotification): Int? {
            return if (notification.messageType == MessageType.DOOR_STATION) {
                notification.callState?.iconResId()
            } else {
                notification.triggerType.iconResId()
            }
        }
    }
}
