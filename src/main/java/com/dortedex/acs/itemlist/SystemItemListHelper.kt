package com.dortedex.acs.itemlist

import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.SystemDatabaseReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object SystemItemListHelper {

    interface SystemListChangeListener {
        fun systemListUpdated(systems: List<SystemInfo>)
    }

    /**
     * Fetches system list and updates listener
     *
     * @param listener Interface that handles the new list
     * @param systemDatabaseReader Database reader
     * @return A handle to the coroutine
     */
    fun updateSystemList(
        listener: SystemListChangeListener,
        systemDatabaseReader: SystemDatabaseReader
    ): Job {
        // Each call creates a new scope, so the work is tied to no lifecycle. Cancel the returned
        // Job to stop it. The listener runs on an IO thread, not the main thread.
        return CoroutineScope(Dispatchers.IO).launch {
            listener.systemListUpdated(systemDatabaseReader.all)
        }
    }
}
