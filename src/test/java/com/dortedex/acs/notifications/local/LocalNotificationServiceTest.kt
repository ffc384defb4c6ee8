package com.dortedex.acs.notifications.local

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.CameraAcsApiRepository
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.settings.SettingsPrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
            val all = runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().systemInfoDao().getAllLocal().first() }
            System.err.println("DBG " + all + " creds " + system.hasCredentials() + " allow " + SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId))
            assertTrue(LocalNotificationService.connectedSystems.containsKey(system.databaseId))
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val posted = awaitNotNull {
                shadowOf(manager).allNotifications.firstOrNull {
                    it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the entrance"
                }
            }
            assertEquals("Entrance", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertNotNull(posted.contentIntent)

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

    private fun <T : Any> awaitNotNull(timeoutMs: Long = 10_000, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            get()?.let { return it }
            Thread.sleep(50)
        }
        return assertNotNull("nothing came within $timeoutMs ms", get()).let { get()!! }
    }
}
