/*
 * Drives LocalNotificationService under Robolectric against a StandInServer started from the
 * example stub with two events appended, so three events reach the service. Each test first sets
 * the state the app would have: a verified system, its cameras, the per-system switch and
 * connection rule in SettingsPrefsHelper, or a UI run through AppWithSystem. It then builds and
 * starts the service and polls with awaitNotNull until the notification manager,
 * DoorStationCallManager or the Room notification table shows the expected result, since the
 * service works off the test thread. The service is destroyed in a finally block so it doesn't
 * outlive a test.
 */
package com.dortedex.acs.notifications.local

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.CameraAcsApiRepository
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.database.notification.CallState
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.notifications.doorstation.AcsDoorStationResource
import com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel
import com.dortedex.acs.screens.AppWithSystem
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.doorstation.DoorStationCall
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.schedule.TimePeriod
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowWifiInfo

/**
 * Local notifications while the app runs: the service that the app's start asks for long-polls the
 * stand-in camera-station server of a logged-in system whose switch is on; the server's events (the
 * stand-in's example "Motion at the entrance" on camera cam-entrance, then a door-station call from
 * that camera) become stored notifications, a posted one titled with the camera's name, and a
 * ringing call. Then the rules that the settings store (a system's own Wi-Fi networks, the schedule
 * that its screen saves) and a login the server refuses.
 */
@RunWith(RobolectricTestRunner::class)
class LocalNotificationServiceTest {
    @get:Rule
    val server = StandInServer(dataWithDoorStationCall())

    /**
     * Appends two events to the example's events array: a custom notification on cam-garage and a
     * door-station call on cam-entrance. With the example's own motion event, that makes the three
     * rows the tests wait for.
     */
    private fun dataWithDoorStationCall(): File {
        val data = JSONObject(File("stubs/camera-station/example.json").readText())
        // A camera that the system doesn't have.
        data.getJSONArray("events").put(JSONObject().put("id", "ev-2").put("name", "CustomNotificationEvent").put("afterMs", 500)
            .put("data", JSONObject().put("Cameras", JSONArray().put(JSONObject().put("Id", "cam-garage"))).put("NotificationMessage", "Door forced open")))
        // CallStateChange Initiated is the state that makes the call ring and is stored as
        // CallState.INITIATED below.
        data.getJSONArray("events").put(JSONObject().put("id", "ring-1").put("name", "DoorStationCallEvent").put("afterMs", 1_000)
            .put("data", JSONObject().put("Cameras", JSONArray().put(JSONObject().put("Id", "cam-entrance")))
                .put("DeviceId", JSONObject().put("Id", "door-1")).put("CallId", "call-1").put("CallStateChange", "Initiated")))
        // deleteOnExit removes the file when the JVM ends, not after the test.
        return File.createTempFile("events", ".json").apply {
            deleteOnExit()
            writeText(data.toString())
        }
    }

    // The call manager is one per process, and the JVM runs other tests' calls before these.
    @Before
    @After
    fun noCall() = DoorStationCallManager.getInstance().abandonCall()

    @Test
    fun aServerEventBecomesAStoredAndAPostedNotification() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val scope = CoroutineScope(Dispatchers.IO)
        // Verifying stores the system; the fetched cameras are then given its database id before
        // storing, so they are stored as that system's cameras.
        val system = runBlocking(Dispatchers.IO) {
            val verified = SystemAcsApiRepository(server.dataSource(server.system()), scope).verifySystem(server.system())
            val cameras = CameraAcsApiRepository(server.dataSource(verified), scope).fetchCameras(verified)
            cameras.forEach { it.systemDatabaseId = verified.databaseId }
            CameraDatabaseWrapper.updateOrInsert(cameras)
            verified
        }
        // The switch is set after the system exists, since it is keyed by the system's database
        // id.
        SettingsPrefsHelper.setLocalNotificationsForSystem(system.databaseId, true)

        // Android runs the service that the app's start asked for.
        val start = shadowOf(app).nextStartedService
        assertEquals(LocalNotificationService::class.java.name, start.component!!.className)
        // startCommand(0, 1) passes no flags and start id 1, delivering the queued intent as
        // Android would.
        val service = Robolectric.buildService(LocalNotificationService::class.java, start).create().startCommand(0, 1)
        try {
            // The system is registered under its database id as soon as startCommand returns,
            // without waiting.
            assertTrue(LocalNotificationService.connectedSystems.containsKey(system.databaseId))
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Polls the posted notifications for one whose text is the example event's message.
            val posted = awaitNotNull {
                shadowOf(manager).allNotifications.firstOrNull {
                    it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the entrance"
                }
            }
            assertEquals("Entrance", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            // A tap opens the camera's recording at the event.
            val link = shadowOf(posted.contentIntent).savedIntent.data.toString()
            assertTrue(link, link.contains("cam-entrance") && link.contains("playback", ignoreCase = true))

            // The door-station call from the same camera rings and is stored with the notification.
            val call = awaitNotNull { DoorStationCallManager.getInstance().currentCall?.takeIf { it.state == DoorStationCall.CallState.RINGING } }
            assertEquals("call-1", call.id)
            assertEquals(system.databaseId, (call.doorStationResource as AcsDoorStationResource).system.databaseId)
            // Waits for exactly three rows, one per event. Keying by message type and camera id
            // lets each be picked out, and getValue throws if one is missing.
            val stored = awaitNotNull {
                runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().notificationDao().getAll().first() }.takeIf { it.size == 3 }
            }.associateBy { it.messageType to it.cameraId }
            val custom = stored.getValue(MessageType.CUSTOM to "cam-entrance")
            assertEquals("cam-entrance", custom.cameraId)
            assertEquals("Motion at the entrance", custom.message)
            assertEquals(system.databaseId, custom.systemDatabaseId)
            assertEquals(CallState.INITIATED, stored.getValue(MessageType.DOOR_STATION to "cam-entrance").callState)
            // The event on an unknown camera is listed with the system's own notifications.
            assertEquals(listOf("Door forced open"), runBlocking(Dispatchers.IO) {
                AcsRoomDatabase.getInstance().notificationDao().getAllWithoutCamerasForSystem(system.databaseId).first()
            }.map { it.message })
        } finally {
            service.destroy()
        }
        // After destroy, the service has cleared its connected systems.
        assertTrue(LocalNotificationService.connectedSystems.isEmpty())
    }

    @Test
    fun aSystemSwitchedOnInItsSettingsIsConnectedOnItsOwnWifiOnly() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Android gives an app the current Wi-Fi name only while it holds location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        joinWifi(app, "Office-WiFi")
        val system = runBlocking(Dispatchers.IO) {
            SystemAcsApiRepository(server.dataSource(server.system()), CoroutineScope(Dispatchers.IO)).verifySystem(server.system())
        }
        // The rule is set before the screen is opened, so the switch is turned on under it.
        SettingsPrefsHelper.setLocalNotificationConnectionType(system.databaseId, LocalNotificationConnectionType.ONLY_ASSOCIATED_SSID)
        // Drops the service start queued earlier, so nextStartedService below returns the one the
        // switch caused.
        shadowOf(app).clearStartedServices()

        // The system's settings screen: its switch is turned on, the system passes verification.
        val viewModel = LocalNotificationSystemSettingsViewModel(app, system.databaseId,
            LocalSystemVerificationModel(object : LocalSystemVerificationModel.LocalSystemVerificationListener {
                // Any failure dialog ends the test, with the dialog's second text as the message.
                override fun showFailDialog(error: Pair<String, String>) = fail(error.second)
            }))
        viewModel.updateAndSyncStates()
        // Runs the work the state sync queued on the main looper before the click.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.switchClicked()
        // The main looper is idled on every poll because the value arrives through it. takeIf
        // turns false into null, so the wait goes on until the switch is on.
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
            // The rule is asked directly with the system as now stored, after the current network
            // changed to Cafe.
            assertFalse(service.get().isConnectionAllowed(SystemDatabaseReader(app.contentResolver).get(system.databaseId)))
        } finally {
            service.destroy()
        }
    }

    @Test
    fun aRefusedLoginIsShownAsALostConnection() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val system = runBlocking(Dispatchers.IO) {
            SystemAcsApiRepository(server.dataSource(server.system()), CoroutineScope(Dispatchers.IO)).verifySystem(server.system())
        }
        // The password was changed on the server since the login.
        AccountPrefsHelper.getInstance().setUserInfo(system.databaseId, "admin", "changed")
        SettingsPrefsHelper.setLocalNotificationsForSystem(system.databaseId, true)

        // Here the queued intent is started without checking its component.
        val service = Robolectric.buildService(LocalNotificationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        try {
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Office is the system's name; the wait ends at the first notification text that
            // starts with the lost-connection message.
            val lost = awaitNotNull {
                shadowOf(manager).allNotifications.mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }
                    .firstOrNull { it.startsWith("Lost connection to Office") }
            }
            assertTrue(lost, lost.endsWith("(Unauthorized)"))
            // After a refused login, the system stays in connectedSystems with its status set to
            // UNAUTHORIZED.
            assertEquals(EventSubscriptionModel.ConnectionStatus.UNAUTHORIZED,
                LocalNotificationService.connectedSystems[system.databaseId]!!.connectionStatus)
        } finally {
            service.destroy()
        }
    }

    /**
     * The UI is drawn with native graphics on a fixed, phone-sized portrait screen for the
     * AppWithSystem driver.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h731dp-port-hdpi")
    fun outsideTheScheduleSetOnItsScreenAnEventIsListedButNotPosted() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Reports the app as exempt from battery optimization.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // launch returns the UI driver and the stored systems' database ids; ids[0] is the system
        // the switch is set for.
        val (driver, ids) = AppWithSystem.launch(server)
        SettingsPrefsHelper.setLocalNotificationsForSystem(ids[0], true)

        // More -> Notifications -> Local notifications -> "No schedule" opens the schedule screen; a
        // new period (weekdays 08-17) without today's day is saved.
        listOf("navigation_more", app.getString(R.string.more_notifications_list_item), app.getString(R.string.local_notification_menu_title),
            app.getString(R.string.local_notifications_no_schedule_title), app.getString(R.string.schedule_add_period)).forEach { driver.step("tap:$it") }
        // The office-hours period is edited so it leaves out today. If today is one of its days,
        // tapping its short name deselects it; on any other day nothing is tapped.
        val today = LocalDate.now().dayOfWeek
        if (today in TimePeriod.TIME_PERIOD_OFFICE_HOURS.days) driver.step("tap:" + today.getDisplayName(TextStyle.SHORT, Locale.getDefault()))
        driver.step("tap:" + app.getString(R.string.button_save))
        // Lets the save complete before going back.
        driver.settle(Duration.ofSeconds(1))
        driver.step("back")
        // Back on local notifications, the schedule is shown in place of "No schedule".
        assertTrue(driver.texts().toString(), app.getString(R.string.local_notifications_schedule_title) in driver.texts() &&
            app.getString(R.string.local_notifications_no_schedule_title) !in driver.texts())

        // Started without an intent, unlike the other tests.
        val service = Robolectric.buildService(LocalNotificationService::class.java).create().startCommand(0, 1)
        try {
            // All events handled (the call comes last), the notifications in the list.
            val stored = awaitNotNull {
                runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().notificationDao().getAll().first() }.takeIf { it.size == 3 }
            }
            assertTrue(stored.any { it.messageType == MessageType.CUSTOM })
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Checked only once all three rows are stored, so the motion event had its chance to
            // be posted.
            assertTrue(shadowOf(manager).allNotifications.none {
                it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the entrance"
            })
        } finally {
            service.destroy()
        }
    }

    /**
     * Replaces the connection info with a new WifiInfo carrying the given SSID.
     */
    private fun joinWifi(app: Application, ssid: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
    }

    /**
     * Calls get every 50 ms until it returns non-null or timeoutMs passes (10 s by default). After
     * the deadline, a last null result fails with the timeout message.
     */
    private fun <T : Any> awaitNotNull(timeoutMs: Long = 10_000, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            get()?.let { return it }
            Thread.sleep(50)
        }
        return assertNotNull("nothing came within $timeoutMs ms", get()).let { get()!! }
    }
}
