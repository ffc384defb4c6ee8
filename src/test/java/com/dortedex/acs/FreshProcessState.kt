package com.dortedex.acs

import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.authenticator.FakeAndroidKeyStore
import com.dortedex.lib.log.AxisLog
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Test helper, a Robolectric plugin (named in META-INF/services): Robolectric keeps the app's static
 * state from one test class to the next in one JVM and starts the app for every test. Before each
 * start this gives the app what a new process has: the device key store (FakeAndroidKeyStore; the
 * JVM has none), and no log file, database or preferences left open on an earlier test's files.
 */
class FreshProcessState : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        FakeAndroidKeyStore.install()
        AxisLog.disableFileLogging()
        AcsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The preferences singleton would still read the earlier test's files (its current system).
        SharedPrefsHelper::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
    }
}
