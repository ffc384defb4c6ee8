/*
 * Holds the preformatted values that one notification list row shows, built from a
 * SearchableNotification.
 */
package com.dortedex.acs.navigation.notifications

/**
 * The data used by the list items that represent notifications on the Notifications screen.
 */
data class SystemNotificationListItemData(
    val notificationId: Long,
    val timestamp: Long,
    val formattedTimeOfDay: String,
    val formattedDate: String,
    val message: String
) {
    companion object {
        fun from(
            notification: SearchableNotification,
            uses24HourFormat: Boolean
        ): SystemNotificationListItemData {
            // Uses the notification's cached date and time strings, so the time format follows the
            // first flag that instance was given; a null message becomes an empty string.
            return SystemNotificationListItemData(
                notificationId = notification.id,
                timestamp = notification.timestamp,
                formattedTimeOfDay = notification.timeOfDayUiString(uses24HourFormat),
                formattedDate = notification.dateUiString(),
                message = notification.message.orEmpty()
            )
        }
    }
}
