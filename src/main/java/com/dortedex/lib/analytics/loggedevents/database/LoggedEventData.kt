package com.dortedex.lib.analytics.loggedevents.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the LoggedEvents table: an event name, the time it was last logged and how often it
 * has been logged.
 */
@Suppress("PropertyName")
@Entity(tableName = "LoggedEvents")
data class LoggedEventData(
    @PrimaryKey @ColumnInfo(name = "eventName") val event: String,
    @ColumnInfo(name = "timeStamp") val timestamp: Long,
    @ColumnInfo(name = "event_count") val event_count: Int = 1,
)
