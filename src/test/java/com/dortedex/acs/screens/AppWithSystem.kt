package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.run.AppDriver
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Test helper: stores systems on the stand-in camera-station server (pinned to its certificate),
 * selects the first one, and starts the app from the launcher, as a user with a system does.
 */
object AppWithSystem {

    /**
     * Stores a system named [name] on [server] as adding it in the app does (the verification
     * fetches its API version and id, stores the row and the credentials) and returns its database id.
     */
    fun store(server: StandInServer, name: String): Long = runBlocking(Dispatchers.IO) {
        val system = server.system()
        val verified = SystemAcsApiRepository(server.dataSource(system), this).verifySystem(system)
        AcsRoomDatabase.getInstance().systemInfoDao().update(
            SystemInfo.Builder().fromSystem(verified).name(name).build().toSystemInfoEntity()
        )
        verified.databaseId
    }

    fun launch(server: StandInServer, vararg names: String = arrayOf("Office"), runsServices: Boolean = false): Pair<AppDriver, List<Long>> {
        val ids = names.map { store(server, it) }
        SharedPrefsHelper.getInstance().currentSystem = ids.first()
        val driver = AppDriver(null, runsServices).launch()
        // Lets the login and the camera sync with the stand-in finish.
        driver.settle(Duration.ofSeconds(2))
        return driver to ids
    }
}
