/*
 * Records logged events through a DAO and reads them back as `LoggedEvent` objects. Writes stamp
 * the event name with the current time from `TimeProvider` and run on the IO dispatcher. Reads run
 * on the caller's thread and copy each stored row's name, timestamp and `event_count` into a
 * `LoggedEvent`. The class keeps no state besides the DAO, so the event count is never computed
 * here; it is only read as stored.
 */
package com.dortedex.lib.analytics.loggedevents

import com.dortedex.lib.analytics.TimeProvider
import com.dortedex.lib.analytics.loggedevents.database.LoggedEventDao
import com.dortedex.lib.analytics.loggedevents.database.LoggedEventData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Responsible for making calls to the [LoggedEventDao] when storing/retrieving
 * information about the logged events.
 */
public class DataAnalyticsHistoryManager(private val loggedEventDao: LoggedEventDao) {

    /**
     * Inserts or updates a logged event entry that represents a row in the event log.
     * The insertion is done asynchronously using IO dispatcher.
     *
     * @param event The name of the event that was logged.
     */
    public suspend fun insertOrUpdate(event: String) = withContext(Dispatchers.IO) {
        // The time is read inside the IO block, so it marks when the write runs. Whether an
        // existing row for the same name is replaced or updated is left to the DAO.
        loggedEventDao.insertOrUpdate(LoggedEventData(event, TimeProvider.currentTimeMillis()))
    }

    /**
     * Retrieves all logged events from the database. The retrieval is done synchronously
     * and therefore the calling thread will be blocked until the reading is complete and returns
     * a list of [LoggedEvent]. The caller of this API should invoke it NOT on the Main/UI thread.
     *
     * @return A list of all [LoggedEvent]s that were logged.
     * The method will return an empty list if no events have been inserted into the database.
     */
    public fun getAllLoggedEvents(): List<LoggedEvent> {
        // Each row maps to exactly one `LoggedEvent`, in the order the DAO returns them. An empty
        // DAO result gives an empty list.
        return loggedEventDao.getAllLoggedEvents().map {
            LoggedEvent(
                event = it.event,
                timestamp = it.timestamp,
                eventCount = it.event_count
            )
        }
    }

    /**
     * Retrieves a specific logged event from the database. The retrieval is done synchronously
     * and therefore the calling thread will be blocked until the reading is complete and returns
     * the [LoggedEvent] if it is found or null if it is not. The caller of this API should invoke it
     * NOT on the Main/UI thread.
     *
     * @return A [LoggedEvent] for the requested [eventName] or null if not found.
     */
    public fun getLoggedEvent(eventName: String): LoggedEvent? {
        // A null row from the DAO passes straight through as null through `?.let`. A found row
        // gets the same field copy as in `getAllLoggedEvents`.
        return loggedEventDao.getLoggedEvent(eventName)?.let {
            LoggedEvent(
                event = it.event,
                timestamp = it.timestamp,
                eventCount = it.event_count
            )
        }
    }
}
