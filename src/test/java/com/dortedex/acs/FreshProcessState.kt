package com.dortedex.acs

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.SystemPemFileHandler
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.authenticator.FakeAndroidKeyStore
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Test helper, a Robolectric plugin (named in META-INF/services): Robolectric keeps the app's static
 * state from one test class to the next in one JVM and starts the app for every test. Before each
 * start this gives the app what a new process has: the device key store (FakeAndroidKeyStore; the
 * JVM has none), no log file, database, preferences or API clients left from an earlier test, and
 * the process-wide start-up (androidx.startup, ProcessLifecycleOwner, IsInBackground) not yet run.
 */
class FreshProcessState : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        FakeAndroidKeyStore.install()
        AxisLog.disableFileLogging()
        AcsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The preferences singleton would still read the earlier test's files (its current system).
        SharedPrefsHelper::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
        // Nor API clients cached per system (a later test's system may equal an earlier one's, with
        // that test's connections), nor the note that a pinned certificate's file is already written.
        (AcsApiServiceImpl::class.java.getDeclaredField("acsApiConnections").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        SystemPemFileHandler::class.java.getDeclaredField("lastCheckedFingerprint").apply { isAccessible = true }.set(null, null)
        // androidx.startup runs the manifest's initializers once a process, and ProcessLifecycleOwner
        // counts the started activities of the app it was first attached to: forget both, so the
        // manifest's provider attaches it to this test's app (the earlier test's activities never stop).
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("initialized")
            .apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        val owner = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        @Suppress("UNCHECKED_CAST")
        (IsInBackground::class.java.getDeclaredField("privateValue").apply { isAccessible = true }
            .get(IsInBackground) as MutableStateFlow<Boolean>).value = false
    }
}
