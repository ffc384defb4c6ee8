/*
 * Wraps a stored notification as read-only fields plus text matching for search. matchesSearch
 * builds display strings for call state, trigger type, date and time of day, and checks whether
 * the message or any of them contains the query. Each display string is computed on first use and
 * kept in a private field for reuse.
 */
package com.dortedex.acs.navigation.notifications

import android.content.Context
import android.text.format.DateFormat
import com.dortedex.acs.database.notification.CallState
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.database.notification.NotificationEntity
import com.dortedex.acs.database.notification.TriggerType
import com.dortedex.acs.extensions.dateString
import com.dortedex.acs.extensions.timeOfDayString

/**
 * Encapsulation of [NotificationEntity] that exposes
 * all properties it contains, as well as some additional computed properties
 * and methods that are useful for querying and searching for Notifications.
 */
data class SearchableNotification(private val entity: NotificationEntity) {

    val systemDatabaseId: Long = entity.systemDatabaseId
    val messageId: String? = entity.messageId
    val timestamp: Long = entity.timestamp
    val isRead: Boolean = entity.isRead

    val message: String? = entity.message
    val messageType: MessageType = entity.messageType
    val triggerTypeValue: String? = entity.triggerTypeValue
    val triggerType: TriggerType = TriggerType.from(triggerTypeValue)
    val callState: CallState? = entity.callState
    val initiationTime: Long = entity.initiationTime

    val id: Long = entity.id

    /**
     * These cache fields are body properties, so they are not part of the data class equals or
     * hashCode, and copy starts with them empty.
     */
    private var dateUiString: String? = null
    private var timeOfDayUiString: String? = null
    private var triggerTypeUiString: String? = null
    private var callStateUiString: String? = null

    fun matchesSearch(textToFind: String?, context: Context?): Boolean {
        // A null query matches every notification; a blank one also matches, because the trimmed
        // empty string is contained in any candidate and the call state string is never null.
        textToFind ?: return true
        val trimmedText = textToFind.trim()
        return listOfNotNull(
            message,
            callStateToUiString(context),
            triggerTypeToUiString(context),
            dateUiString(),
            timeOfDayUiString(DateFormat.is24HourFormat(context))
        ).any { it.contains(trimmedText, ignoreCase = true) }
    }

    fun dateUiString(): String {
        return dateUiString ?: (timestamp.dateString().also {
            dateUiString = it
        })
    }

    /**
     * The first result is kept and returned on later calls, whatever flag they pass.
     */
    fun timeOfDayUiString(uses24HourFormat: Boolean): String {
        return timeOfDayUiString ?: (timestamp.timeOfDayString(
            is24Hour = uses24HourFormat
        ).also {
            timeOfDayUiString = it
        })
    }

    private fun triggerTypeToUiString(context: Context?): String {
        return triggerTypeUiString ?: (TriggerType.from(triggerTypeValue)
            .toUiString(context).also {
                triggerTypeUiString = it
            })
    }

    private fun callStateToUiString(context: Context?): String {
        // A null call state becomes an empty string, which is cached too.
        return callStateUiString ?: ((callState?.toUiString(context) ?: "").also {
            callStateUiString = it
        })
    }
}
