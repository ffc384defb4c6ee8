package com.dortedex.acs

import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.SystemPemFileHandler
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.authenticator.FakeAndroidKeyStore
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.TimelineView
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Test helper, a Robolectric plugin (named in META-INF/services): Robolectric keeps the app's static
 * state from one test class to the next in one JVM and starts the app for every test. Before each
 * start this gives the app what a new process has: the device key store (FakeAndroidKeyStore; the
 * JVM has none), no log file, database, preferences or API clients left from an earlier test, and
 * the process-wide start-up (androidx.startup, ProcessLifecycleOwner, IsInBackground) not yet run,
 * nor caches bound to the earlier test's files (FileProvider roots, DataStores).
 */
class FreshProcessState : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        FakeAndroidKeyStore.install()
        AxisLog.disableFileLogging()
        AcsRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // LinkSessionHandler reads systems through the DAO of the database it first used (a lazy).
        forgetLazy(LinkSessionHandler::class.java, "systemDao")
        // The preferences singleton would still read the earlier test's files (its current system).
        SharedPrefsHelper::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
        // Nor API clients cached per system (a later test's system may equal an earlier one's, with
        // that test's connections), nor the note that a pinned certificate's file is already written.
        (AcsApiServiceImpl::class.java.getDeclaredField("acsApiConnections").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        SystemPemFileHandler::class.java.getDeclaredField("lastCheckedFingerprint").apply { isAccessible = true }.set(null, null)
        // Nor the timeline position that an earlier test's playback kept for the next timeline.
        listOf("savedCenterTime", "savedVisibleInterval").forEach { TimelineView::class.java.getDeclaredField(it).apply { isAccessible = true }.setLong(null, -1) }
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
        // FileProvider keeps each authority's roots (the first test's files dir) for the process.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>)
            .let { synchronized(it) { it.clear() } }
        // DataStores are one a process (their delegates keep the instance, bound to the first test's
        // files), and so are the lazy holders made with the first test's context: a later test would
        // read the earlier one's values (e.g. that the notification rationale was already answered).
        // Each store is forgotten together with its holder (else the holder would open a second store
        // on the earlier test's file); a file out of the build is skipped.
        DATA_STORES.forEach { (file, holder, name) ->
            val fileClass = try { Class.forName(file) } catch (e: ClassNotFoundException) { return@forEach }
            fileClass.declaredFields.filter { it.name.endsWith("\$delegate") }.forEach { field ->
                val delegate = field.apply { isAccessible = true }.get(null)
                if (delegate.javaClass.name.endsWith("DataStoreSingletonDelegate")) {
                    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
                }
            }
            forgetLazy(Class.forName(holder), name)
        }
    }

    /** Makes a `by lazy` value (a SynchronizedLazyImpl) compute again on its next read, as in a new process. */
    private fun forgetLazy(owner: Class<*>, name: String) {
        val lazy = owner.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
        val initializer = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
        val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        // The lazy drops its initializer once it has run: kept from the first (unread) time.
        initializers.getOrPut(owner.name + name) { initializer.get(lazy) ?: return }.let { initializer.set(lazy, it) }
        value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
    }

    companion object {
        private val initializers = HashMap<String, Any>()

        /**
         * The files holding the app's top-level `by dataStore`/`by preferencesDataStore`, each with the
         * `by lazy` singleton that reads it with AcsApplication's context. Not here: the highlight
         * store (read by HighlightDataStore.instance, fixed at first use) and the authentication state
         * (AuthenticationStateStorage, kept by the authenticator): their holders keep the first context.
         */
        private val DATA_STORES = listOf(
            Triple("com.dortedex.acs.permission.RationalePermissionInteractionDataStoreKt",
                "com.dortedex.acs.permission.RationalePermissionInteractionDataStore", "instance"),
            Triple("com.dortedex.schedule.datastore.ScheduleDataStoreKt", "com.dortedex.schedule.datastore.ScheduleDataStore", "INSTANCE"),
            Triple("com.dortedex.acs.remote.notificationservice.NotificationServiceDataStoreKt",
                "com.dortedex.acs.remote.notificationservice.NotificationServiceDataStore", "instance"),
            Triple("com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionBookkeeperKt",
                "com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionBookkeeper", "bookkeeper"),
            Triple("com.dortedex.acs.remote.ons.bookkeeper.OnsSubscriptionDataStoreKt",
                "com.dortedex.acs.remote.ons.bookkeeper.OnsSubscriptionDataStore", "instance"),
        )
    }
}
