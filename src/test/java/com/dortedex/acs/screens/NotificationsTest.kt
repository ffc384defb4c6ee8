/*
 * Launches the app with a stored system from the rule's server and puts two notifications for that
 * system straight into Room. It then opens the notifications tab and checks that both messages are
 * listed, and that typing a query leaves only the matching one. The inserts need `ids[0]` from
 * `AppWithSystem.launch`, so the launch must come first.
 */
package com.dortedex.acs.screens

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.notification.MessageType
import com.dortedex.acs.database.notification.NotificationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The notifications tab lists the current system's stored notifications and searches them.
 * Native graphics: a Compose screen lays out its changes only when it is drawn.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class NotificationsTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun storedNotificationsAreListedAndSearched() {
        val (driver, ids) = AppWithSystem.launch(server)
        val dao = AcsRoomDatabase.getInstance().notificationDao()
        val now = System.currentTimeMillis()
        // Each message gets its own id and a time one minute older per index: "message-1" is
        // stamped `now - 60_000`.
        listOf("Motion at the entrance", "Person at the gate").forEachIndexed { index, message ->
            runBlocking(Dispatchers.IO) { dao.insert(NotificationEntity(ids[0], "f1b1c0de-0000-4000-8000-000000000001", "cam-entrance",
                "message-$index", now - index * 60_000L, false, message, MessageType.CUSTOM, "Motion", null, null, now)) }
        }

        driver.step("tap:navigation_notifications")
        // The tab loads and draws its list only while the looper runs, so the test waits before
        // reading the screen.
        driver.settle(java.time.Duration.ofSeconds(2))
        val screen = ComposeScreen(driver.currentActivity()!!.window.decorView)
        // The message argument is the full list of screen texts, so a failure shows what was
        // actually on screen.
        assertTrue(screen.texts().toString(), "Motion at the entrance" in screen.texts())
        assertTrue(screen.texts().toString(), "Person at the gate" in screen.texts())

        // "gate" matches only the second message, so the search must hide the first.
        screen.type("gate")
        driver.settle(java.time.Duration.ofMillis(500))
        assertTrue(screen.texts().toString(), "Person at the gate" in screen.texts())
        assertFalse(screen.texts().toString(), "Motion at the entrance" in screen.texts())
    }
}
