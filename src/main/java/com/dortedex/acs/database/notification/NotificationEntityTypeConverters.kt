/*
 * Room converters that map notification enums to text. A null MessageType is stored as "UNKNOWN"
 * and reads back as UNKNOWN. CallState is stored by its description, for example
 * ACCEPTED_BY_REMOTE as "Accepted_By_Remote", and null stays null.
 */
package com.dortedex.acs.database.notification

import androidx.room.TypeConverter

class NotificationEntityTypeConverters {

    @TypeConverter
    fun messageTypeToString(type: MessageType?) = type?.name ?: "UNKNOWN"

    @TypeConverter
    fun stringToMessageType(name: String?) = MessageType.from(name)

    @TypeConverter
    fun callStateToString(state: CallState?) = state?.description

    @TypeConverter
    fun stringToCallState(description: String?) = CallState.from(description)
}
