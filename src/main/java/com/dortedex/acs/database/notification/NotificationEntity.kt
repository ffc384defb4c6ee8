/*
 * Room row for one notification. The class-level converters store messageType and callState as
 * text, while triggerTypeValue stays raw text.
 */
package com.dortedex.acs.database.notification

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * id defaults to 0 so Room autogenerates it on insert; systemDatabaseId is the key the DAO filters
 * and joins on.
 */
@Entity(
    tableName = NotificationEntity.NOTIFICATION_TABLE_NAME
)
@TypeConverters(NotificationEntityTypeConverters::class)
data class NotificationEntity(
    val systemDatabaseId: Long,
    val systemId: String,
    val cameraId: String?,
    val messageId: String?,
    val timestamp: Long,
    val isRead: Boolean,
    val message: String?,
    val messageType: MessageType,
    val triggerTypeValue: String?,
    val callId: String?,
    val callState: CallState?,
    val initiationTime: Long,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
) {
    companion object {
        const val NOTIFICATION_TABLE_NAME = "notification"
    }
}
