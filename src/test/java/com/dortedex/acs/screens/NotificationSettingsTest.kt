package com.dortedex.acs.screens

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.PowerManager
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.settings.SettingsPrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * More → Notifications: what the settings screens store reaches the local notification service. A
 * system switched on under "Local notifications" is connected and its events are listed; with
 * "Server notifications" off, none is posted. A system's own settings screen, turned, still shows
 * why its check failed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class NotificationSettingsTest {

    // The stand-in's event comes 5 s after the event session opens, once the settings are made.
    @get:Rule
    val server = StandInServer(File.createTempFile("events", ".json").apply {
        deleteOnExit()
        writeText(File("stubs/camera-station/example.json").readText().replace("\"afterMs\": 500", "\"afterMs\": 5000"))
    })

    @Test
    fun aSystemSwitchedOnInSettingsIsConnectedAndServerNotificationsOffPostsNone() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The phone lets the app run without battery optimization, which shows the systems' switches.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        val (driver, _) = AppWithSystem.launch(server, runsServices = true)
        try {
            driver.step("tap:" + app.getString(R.string.permission_rationale_deny_permission))
            driver.step("tap:navigation_more")
            driver.step("tap:" + app.getString(R.string.more_notifications_list_item))
            driver.step("tap:" + app.getString(R.string.local_notification_menu_title))
            driver.settle(Duration.ofSeconds(1))
            driver.step("tap:Office")
            // With a system's local notifications on, "Server notifications" can be switched.
            driver.step("back")
            driver.settle(Duration.ofSeconds(1))
            driver.step("tap:" + app.getString(R.string.settings_show_server_notifications_title))
            assertEquals(false, SettingsPrefsHelper.showServerNotifications())

            // The stand-in's event comes in and is listed.
            val deadline = System.currentTimeMillis() + 15_000
            val stored = generateSequence {
                driver.settle(Duration.ofMillis(200))
                runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().notificationDao().getAll().first() }
            }.first { it.isNotEmpty() || System.currentTimeMillis() > deadline }
            assertEquals(listOf("Motion at the entrance"), stored.map { it.message })
            val manager = app.getSystemService(NotificationManager::class.java)
            assertTrue(shadowOf(manager).allNotifications.none {
                it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the entrance"
            })
        } finally {
            driver.stopServices()
        }
    }

    @Test
    fun aSystemsSettingsScreenTurnedMeanwhileShowsItsFailedCheck() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val (driver, ids) = AppWithSystem.launch(server)
        driver.step("tap:" + app.getString(R.string.permission_rationale_deny_permission))
        driver.step("tap:navigation_more")
        driver.step("tap:" + app.getString(R.string.more_notifications_list_item))
        driver.step("tap:" + app.getString(R.string.local_notification_menu_title))
        // The system's own local notification settings, their destination beside local notifications.
        driver.currentActivity()!!.findNavController(R.id.nav_main_fragment)
            .navigate(R.id.navigation_local_notifications_system_settings, bundleOf("systemDatabaseId" to ids[0]))
        driver.settle(Duration.ofSeconds(1))
        // The phone is turned: the activity and the screen are made anew, the screen's view model kept.
        driver.currentActivity()!!.recreate()
        driver.settle(Duration.ofSeconds(1))

        // The system is no longer logged in, so switching it on fails the check, which says so.
        AccountPrefsHelper.getInstance().setUserInfo(ids[0], "admin", "")
        driver.step("tap:local_notification_switch")
        driver.settle(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), app.getString(R.string.local_notification_verification_not_logged_in) in driver.texts())
    }
}
