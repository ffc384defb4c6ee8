package com.dortedex.acs.helpers

import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.ContextInfo
import com.dortedex.lib.timeline.TimeboxDb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * A helper object for timeline resources related operations.
 */
object TimelineHelper : CoroutineScope {

    private const val FIRST_PART_OF_VERSION_WITH_FIX = "5.49"
    /**
     * 60*60*24*60 is evaluated as Int (5,184,000) and then becomes Long at *1000L, giving
     * 5,184,000,000 ms.
     */
    const val TIME_BOX_RETENTION_TIME_MILLIS =  60 * 60 * 24 * 60 * 1000L // remove timeboxes from DB after 60 days.

    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    fun initialize(acsApplication: AcsApplication) {
        launch {
            clearOldEventsFromDatabase(acsApplication)
        }
    }

    fun clearDatabase() {
        launch {
            AxisLog.d("Clear all timeline data on thread: " + Thread.currentThread().name)
            TimeboxDb.deleteAll()
        }
    }

    // Removes timeboxes older than the retention time, then those of all virtual cameras.
    private suspend fun clearOldEventsFromDatabase(acsApplication: AcsApplication) {
        // The context is set before any TimeboxDb call in this block.
        ContextInfo.setContext(acsApplication)
        // Cutoff is now minus 60 days; older timeboxes are removed.
        val timeStamp = System.currentTimeMillis() - TIME_BOX_RETENTION_TIME_MILLIS
        TimeboxDb.deleteAll(timeStamp)
        val listOfVirtualCameraIds = CameraDatabaseWrapper.getAllVirtualCameraIds()
        TimeboxDb.deleteAll(listOfVirtualCameraIds)
    }

    /**
     * Clear timeboxes stored in database if needed, once for systems whose version starts with
     * [FIRST_PART_OF_VERSION_WITH_FIX].
     *
     * @param system the system that we currently have opened connection with.
     */
    fun clearInvalidRecordingsIfNeeded(system: SystemInfo) {
        system.serverDisplayVersion?.apply {
            // Prefix match, so "5.49.1" and "5.491" both match. A null version skips the check.
            // The flag is global, so this runs once in total, not once per system.
            if (startsWith(FIRST_PART_OF_VERSION_WITH_FIX) &&
                !SharedPrefsHelper.instance.hasTimeLineDatabaseCleared) {
                AxisLog.d("Cleaning stored timeboxes for System version $FIRST_PART_OF_VERSION_WITH_FIX")
                TimeboxDb.deleteAll()
                // The flag is set only after deleteAll returns. If that call throws, the clear is
                // tried again later.
                SharedPrefsHelper.instance.setTimelineDatabaseCleared()
            }
        }
    }
}
