package com.dortedex.acs.screens

import android.content.Intent
import android.net.Uri
import androidx.navigation.NavController
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.database.notification.NotificationEntity
import com.dortedex.acs.deeplink.AppLinksEntryActivity
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.acs.deeplink.LinkSessionHandler.NotificationTargetActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * A notification's deep link goes through AppLinksEntryActivity, which opens playback of the
 * notification's camera in MainActivity and marks the notification read. An app link opens the
 * system that it names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class DeepLinkTest {

    @get:Rule
    val server = StandInServer()

    @get:Rule
    val depot = StandInServer(File("src/test/resources/screens/depot.json"))

    @Test
    fun notificationLinkOpensPlaybackOfItsCameraAndMarksItRead() {
        val (driver, ids) = AppWithSystem.launch(server)
        val context = driver.currentActivity()!!
        val dao = AcsRoomDatabase.getInstance().notificationDao()
        val now = System.currentTimeMillis()
        // The row holds the same camera and message ids that the link names below, which is how
        // the entry activity can find the notification it marks.
        runBlocking(Dispatchers.IO) { dao.insert(NotificationEntity(ids[0], "f1b1c0de-0000-4000-8000-000000000001", "cam-entrance", "message-1",
            now, false, "Motion at the entrance", MessageType.CUSTOM, "Motion", null, null, now)) }

        // The link comes back as a PendingIntent; its Robolectric shadow exposes the wrapped
        // intent, which is then started directly.
        val link = LinkSessionHandler.createNotificationDeepLink(
            NotificationTargetActivity.PLAYBACK, context, cameraId = "cam-entrance", messageId = "message-1",
            deepLinkTimestamp = now.toString(), systemDatabaseId = ids[0]
        )
        val entry: Intent = shadowOf(link).savedIntent
        Robolectric.buildActivity(AppLinksEntryActivity::class.java, entry).setup()
        driver.settle(Duration.ofSeconds(1))

        // nextStartedActivity removes and returns the oldest started intent not yet read, so each
        // call sees a new one.
        val started = shadowOf(context.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // The array is the destination path the NavController rebuilds, and its last id is the
        // screen shown.
        val destinations = started.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!
        assertEquals(R.id.navigation_playback, destinations.last())
        // single() also fails if more than one notification row exists.
        assertTrue(runBlocking { dao.getAll().first() }.single().isRead)
    }

    @Test
    fun appLinkOpensTheSystemThatItNamesBySystemId() {
        AppWithSystem.store(server, "Harbour")
        val (driver, ids) = AppWithSystem.launch(depot, "Depot")
        val application = driver.currentActivity()!!.application
        // Each call starts a fresh entry activity and returns the intent it started, so the two
        // links below are checked independently.
        fun open(link: String): Intent {
            Robolectric.buildActivity(AppLinksEntryActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            driver.settle(Duration.ofSeconds(1))
            return shadowOf(application).nextStartedActivity
        }

        val live = open("https://dortedex.com/app/acs/?systemId=d2d2d2d2-0000-4000-8000-00000000d002&cameraId=cam-gate-east")
        assertEquals(R.id.navigation_live, live.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.last())
        assertEquals(ids[0], SharedPrefsHelper.getInstance().currentSystem)
        // A link naming no stored system stops at the systems list.
        val unknown = open("https://dortedex.com/app/acs/?systemId=00000000-0000-4000-8000-000000000000")
        assertEquals(R.id.navigation_manage_systems, unknown.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.last())
    }
}
