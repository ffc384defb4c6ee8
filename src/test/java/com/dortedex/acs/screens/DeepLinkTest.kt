package com.dortedex.acs.screens

import android.content.Intent
import androidx.navigation.NavController
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.StandInServer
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
import java.time.Duration

/**
 * A notification's deep link goes through AppLinksEntryActivity, which opens playback of the
 * notification's camera in MainActivity and marks the notification read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class DeepLinkTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun notificationLinkOpensPlaybackOfItsCameraAndMarksItRead() {
        val (driver, ids) = AppWithSystem.launch(server)
        val context = driver.currentActivity()!!
        val dao = AcsRoomDatabase.getInstance().notificationDao()
        val now = System.currentTimeMillis()
        runBlocking(Dispatchers.IO) { dao.insert(NotificationEntity(ids[0], "f1b1c0de-0000-4000-8000-000000000001", "cam-entrance", "message-1",
            now, false, "Motion at the entrance", MessageType.CUSTOM, "Motion", null, null, now)) }

        val link = LinkSessionHandler.createNotificationDeepLink(
            NotificationTargetActivity.PLAYBACK, context, cameraId = "cam-entrance", messageId = "message-1",
            deepLinkTimestamp = now.toString(), systemDatabaseId = ids[0]
        )
        val entry: Intent = shadowOf(link).savedIntent
        Robolectric.buildActivity(AppLinksEntryActivity::class.java, entry).setup()
        driver.settle(Duration.ofSeconds(1))

        val started = shadowOf(context.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        val destinations = started.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!
        assertEquals(R.id.navigation_playback, destinations.last())
        assertTrue(runBlocking { dao.getAll().first() }.single().isRead)
    }
}
