package com.dortedex.lib.analytics.loggedevents.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * The DAO to access the logged events table in the database.
 *
 * @see LoggedEventData
 */
@Dao
interface LoggedEventDao {

    /**
     * This suspend insert function is used to insert the entry in the database. It is suggested to use
     * [insertOrUpdate]
     *
     * @param event Item to be inserted in the database
     * @return Row id of the inserted item, -1 if the item could not be inserted.
     */
    @Insert
    suspend fun insert(event: LoggedEventData): Long

    /**
     * This suspend update function is used to update the entry in the database.
     *
     * @param event to be updated entry.
     * @param timestamp New timestamp of the above entry.
     */
    @Query(value = "UPDATE LoggedEvents SET timeStamp=:timestamp where eventName=:event")
    suspend fun update(event: String, timestamp: Long)

    /**
     * Inserts the event and falls back to updating its timestamp if the insert returned -1.
     */
    suspend fun insertOrUpdate(event: LoggedEventData) {
        val id = insert(event)
        // Only a -1 result from insert triggers the update. The update matches by eventName and
        // changes just timeStamp, so other columns of the stored row keep their old values.
        if (id == -1L) {
            update(event.event, event.timestamp)
        }
    }

    /**
     * Not suspend, so the query runs on the calling thread; null means no row has that event name.
     */
    @Query("SELECT * from LoggedEvents where eventName=:event")
    fun getLoggedEvent(event: String): LoggedEventData?

    @Query("SELECT * from LoggedEvents")
    fun getAllLoggedEvents(): List<LoggedEventData>
}
