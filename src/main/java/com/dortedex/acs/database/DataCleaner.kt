package com.dortedex.acs.database

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.database.notification.NotificationDao
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.helpers.TimelineHelper
import com.dortedex.acs.login.IsLoggedInRemoteSystem
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * [DataCleaner] object responsible to make sure all application data is correctly cleaned up.
 *
 */
object DataCleaner {
    /**
     * These are lazy so that the prefs and database are only opened on first use.
     */
    private val accountPrefsHelper: AccountPrefsHelper by lazy { AccountPrefsHelper.getInstance() }
    private val systemDao: SystemInfoDao by lazy { AcsRoomDatabase.getInstance().systemInfoDao() }
    private val notificationDao: NotificationDao by lazy { AcsRoomDatabase.getInstance().notificationDao() }

    /**
     * Clean up all local and remote stored data for My Axis account.
     *
     */
    fun cleanUpMyAxisAccountData() {
        // This runs in a new IO scope and no Job is returned, so callers cannot wait for or cancel
        // it. An exception in one step skips all later steps.
        CoroutineScope(Dispatchers.IO).launch {
            // Clean up any saved tokens in the shared preferences storage.
            accountPrefsHelper.deleteMyAxisAccessToken()
            accountPrefsHelper.deleteMyAxisUsername()

            // Clean up the remote system objects in the room database.
            IsLoggedInRemoteSystem.instance.removeAll()
            // The remote ids must be read before deleteAllRemote; read after, the list would be
            // empty and no cameras or notifications would be removed. first() takes only the
            // current emission.
            val systemDatabaseIds = systemDao.getAllRemote().first().map { it.databaseId }
            systemDao.deleteAllRemote()

            // Personal information has been deleted, delete the rest of the data for those systems
            cleanUpDataForSystems(systemDatabaseIds)

            TimelineHelper.clearDatabase()

            AxisLog.d("My Axis sign out cleaning done.")
        }
    }

    /**
     * Clean up all local stored data for a single system.
     *
     * @param systemDatabaseId The database id for the system.
     */
    fun cleanUpDataForSystem(systemDatabaseId: Long): Job {
        return cleanUpDataForSystems(listOf(systemDatabaseId))
    }

    /**
     * Clean up all local stored data for the given systems.
     *
     * @param systemDatabaseIds The database ids of the systems.
     */
    fun cleanUpDataForSystems(systemDatabaseIds: List<Long>): Job {
        // The returned Job lets callers wait until the deletion finishes. An empty list still
        // launches the job.
        return CoroutineScope(Dispatchers.IO).launch {
            // First delete userInfo for all systems
            accountPrefsHelper.deleteUserInfo(systemDatabaseIds.toLongArray())

            // Clean up any saved cameras and notifications in the database for the selected systems.
            CameraDatabaseWrapper.deleteAllForSystems(systemDatabaseIds)
            notificationDao.deleteAllForSystems(systemDatabaseIds)
        }
    }
}
