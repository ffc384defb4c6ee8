package com.dortedex.acs.notifications.local

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.CameraAcsApiRepository
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel
import com.dortedex.acs.settings.SettingsPrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Local notifications while the app runs: the service that the app's start asks for long-polls the
 * stand-in camera-station server of a logged-in system whose switch is on; the server's event (the
 * stand-in's example "Motion at the entrance" on camera cam-entrance) becomes a stored notification
 * and a posted one titled with the camera's name.
 */
@RunWith(RobolectricTestRunner::class)
class LocalNotificationServiceTest {
    @get:Rule
    val server = StandInServer()

    @Test
    fun aServerEventBecomesAStoredAndAPostedNotification() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val scope = CoroutineScope(Dispatchers.IO)
        val system = runBlocking(Dispatchers.IO) {
            val verified = SystemAcsApiRepository(server.dataSource(server.system()), scope).verifySystem(server.system())
            val cameras = CameraAcsApiRepository(server.dataSource(verified), scope).fetchCameras(verified)
            cameras.forEach { it.systemDatabaseId = verified.databaseId }
            CameraDatabaseWrapper.updateOrInsert(cameras)
            verified
        }
        SettingsPrefsHelper.setLocalNotificationsForSystem(system.databaseId, true)

        // Android runs the service that the app's start asked for.
        val start = shadowOf(app).nextStartedService
        assertEquals(LocalNotificationService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(LocalNotificationService::class.java, start).create().startCommand(0, 1)
        try {
            assertTrue(LocalNotificationService.connectedSystems.containsKey(system.databaseId))
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val posted = awaitNotNull {
                shadowOf(manager).allNotifications.firstOrNull {
                    it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the entrance"
                }
            }
            assertEquals("Entrance", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            // A tap opens the camera's recording at the event.
            val link = shadowOf(posted.contentIntent).savedIntent.data.toString()
            assertTrue(link, link.contains("cam-entrance") && link.contains("playback", ignoreCase = true))

            val stored = runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().notificationDao().getAll().first() }.single()
            assertEquals(MessageType.CUSTOM, stored.messageType)
            assertEquals("cam-entrance", stored.cameraId)
            assertEquals("Motion at the entrance", stored.message)
            assertEquals(system.databaseId, stored.systemDatabaseId)
        } finally {
            service.destroy()
        }
        assertTrue(LocalNotificationService.connectedSystems.isEmpty())
    }

    @Test
    fun aSystemSwitchedOnInItsSettingsIsConnectedOnItsOwnWifiOnly() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        joinWifi(app, "Office-WiFi")
        val system = runBlocking(Dispatchers.IO) {
            SystemAcsApiRepository(server.dataSource(server.system()), CoroutineScope(Dispatchers.IO)).verifySystem(server.system())
        }
        SettingsPrefsHelper.setLocalNotificationConnectionType(system.databaseId, LocalNotificationConnectionType.ONLY_ASSOCIATED_SSID)
        shadowOf(app).clearStartedServices()

        // The system's settings screen: its switch is turned on, the system passes verification.
        val viewModel = LocalNotificationSystemSettingsViewModel(app, system.databaseId,
            LocalSystemVerificationModel(object : LocalSystemVerificationModel.LocalSystemVerificationListener {
                override fun showFailDialog(error: Pair<String, String>) = fail(error.second)
            }))
        viewModel.updateAndSyncStates()
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.switchClicked()
        awaitNotNull { shadowOf(Looper.getMainLooper()).idle(); viewModel.hasLocalNotificationEnabled.value?.takeIf { it } }
        assertTrue(SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId))
        // The current Wi-Fi became the system's own network, stored with the system.
        awaitNotNull { SystemDatabaseReader(app.contentResolver).get(system.databaseId).ssids.takeIf { it == listOf("Office-WiFi") } }

        val start = shadowOf(app).nextStartedService
        assertEquals(LocalNotificationService::class.java.name, start.component!!.className)
        val service = Robolectric.buildService(LocalNotificationService::class.java, start).create().startCommand(0, 1)
        try {
            assertTrue(LocalNotificationService.connectedSystems.containsKey(system.databaseId))
            // On another network the rule refuses the connection.
            joinWifi(app, "Cafe")
            assertFalse(service.get().isConnectionAllowed(SystemDatabaseReader(app.contentResolver).get(system.databaseId)))
        } finally {
            service.destroy()
        }
    }

    private fun joinWifi(app: Application, ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
    }

    private fun <T : Any> awaitNotNull(timeoutMs: Long = 10_000, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            get()?.let { return it }
            Thread.sleep(50)
        }
        return assertNotNull("nothing came within $timeoutMs ms", get()).let { get()!! }
    }
}
