/*
 * Drives FcmService.onMessageReceived with RemoteMessage pushes built by hand, each carrying a
 * JSON event under the "message" key, and checks what follows through three things: the
 * process-wide DoorStationCallManager, the Robolectric shadow of the notification manager, and a
 * hook that records analytics. Each test stores the system it needs through storeRemoteSystem,
 * creates the service with Robolectric and then sends it pushes in order. The call manager
 * outlives each test, so "nothing rang" is checked as the current call staying the same object.
 * Tests that turn on the debug build reset its flags in a finally block.
 */
package com.dortedex.acs.accws.fcm

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.text.format.DateFormat
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.PinnedHttpsServer
import com.dortedex.lib.doorstation.DoorStationCall
import com.dortedex.lib.doorstation.DoorStationCallManager
import com.dortedex.lib.doorstation.DoorStationNotificationService
import com.dortedex.lib.doorstation.analytics.AnalyticsCallInfo
import com.dortedex.lib.doorstation.analytics.DoorstationAnalytics
import com.dortedex.lib.doorstation.analytics.DoorstationAnalyticsManager
import com.google.firebase.messaging.RemoteMessage
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages: the push service gets a door-station call for a camera of a stored remote system
 * (logged in, reached through the cloud): the call rings; when nobody answers, the missed call is
 * posted, titled with the camera and opening its recording. A push from a system that is not
 * stored rings nothing. A server's own notification is posted (in a debug build) opening the
 * camera's recording at the event.
 */
@RunWith(RobolectricTestRunner::class)
class FcmServiceTest {
    /**
     * The Robolectric application of the running test; its shadow records the services it started,
     * and the shadow of its notification manager records every posted notification.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // The call manager is one per process, and the JVM runs other tests' calls before this one.
    @Before
    @After
    fun noCall() = DoorStationCallManager.getInstance().abandonCall()

    /**
     * The sender is matched against a stored system's remoteSystemId, and callState (such as
     * "Initiated" or "No_Answer") becomes the CallStateChange and also part of the MessageId, so
     * each state has its own message id.
     */
    private fun push(sender: String, callState: String) = RemoteMessage.Builder("push@example").addData(
        "message", """{"eventType":"doorStationStateChanged","senderId":"$sender","timestamp":"2026-12-16 14:00:00.0000000",
            "payload":{"MessageId":"m-$callState","Message":{"Cameras":[{"Id":"cam-door"}],"CallStateChange":"$callState"}}}"""
    ).build()

    /** A remote system (reached through the cloud) with the door camera, stored and logged in as [username]. */
    private fun storeRemoteSystem(username: String = "admin", canSpeak: Boolean = true): Long = runBlocking(Dispatchers.IO) {
        // insert returns the new row's id, which links the account and the camera to this system
        // and is returned at the end.
        val id = AcsRoomDatabase.getInstance().systemInfoDao().insert(
            SystemInfo.Builder().name("Remote office").systemId("sys-remote").remoteSystemId("rs-door").build().toSystemInfoEntity()
        )
        // An empty username also stores an empty password;
        // aCallThatCannotRingIsLoggedWithItsReason uses this to store a system that is not logged
        // in.
        AccountPrefsHelper.getInstance().setUserInfo(id, username, if (username.isEmpty()) "" else "secret")
        // The camera from PinnedHttpsServer.camera changes only its speak privilege, and also ties
        // it to the inserted system through systemDatabaseId.
        CameraDatabaseWrapper.updateOrInsert(listOf(PinnedHttpsServer.camera("cam-door", id).copy(hasSpeakPrivilege = canSpeak)
            .also { it.systemDatabaseId = id }))
        // The tests look for this database id in the notification links.
        id
    }

    @Test
    fun aDoorStationPushRingsAndAMissedCallIsPosted() {
        val systemId = storeRemoteSystem()
        // Clears the services recorded earlier, so that nextStartedService below is the one
        // started by this ring.
        shadowOf(app).clearStartedServices()
        // create() runs the service's onCreate; the tests then call onMessageReceived directly
        // instead of going through Firebase delivery.
        val service = Robolectric.buildService(FcmService::class.java).create().get()

        // A system that is not stored: nothing rings.
        val before = DoorStationCallManager.getInstance().currentCall
        // No stored system has remoteSystemId "rs-unknown".
        service.onMessageReceived(push("rs-unknown", "Initiated"))
        // Compares with the call held before the push, so the check holds whether or not the
        // manager already had a call.
        assertSame(before, DoorStationCallManager.getInstance().currentCall)

        service.onMessageReceived(push("rs-door", "Initiated"))
        // "rs-door" matches the stored system's remoteSystemId, so the Initiated push makes a call
        // in the RINGING state.
        assertEquals(DoorStationCall.CallState.RINGING, DoorStationCallManager.getInstance().currentCall!!.state)
        assertEquals(DoorStationNotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // No_Answer ends the ringing call, and a missed-call notification is posted.
        service.onMessageReceived(push("rs-door", "No_Answer"))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails when there is no "Missed call" notification and also when there is more
        // than one.
        val missed = shadowOf(manager).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Missed call" }
        assertEquals("Door station Entrance", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val link = shadowOf(missed.contentIntent).savedIntent.data.toString()
        // Passing link as the message shows the whole URI when the check fails.
        assertTrue(link, link.contains("cam-door") && link.contains("systemDatabaseId=$systemId"))
    }

    @Test
    fun aPushWithoutAMessageIsIgnored() {
        val service = Robolectric.buildService(FcmService::class.java).create().get()
        val before = DoorStationCallManager.getInstance().currentCall
        // Only an "other" key: with no "message" there is no event to read.
        service.onMessageReceived(RemoteMessage.Builder("push@example").addData("other", "x").build())
        assertSame(before, DoorStationCallManager.getInstance().currentCall)
    }

    /**
     * In every case the call is refused; the reason comes from the analytics callback logEndCall,
     * not from the call manager.
     */
    @Test
    fun aCallThatCannotRingIsLoggedWithItsReason() {
        val reasons = mutableListOf<String>()
        // Replaces the process-wide analytics with one that records only each callEndReason.
        DoorstationAnalyticsManager.setDoorstationAnalytics(object : DoorstationAnalytics {
            override fun logEndCall(info: AnalyticsCallInfo) { reasons.add(info.callEndReason) }
        })
        try {
            val service = Robolectric.buildService(FcmService::class.java).create().get()
            val before = DoorStationCallManager.getInstance().currentCall
            // Clears all tables, so each case starts with no system, runs its setUp, sends an
            // Initiated push, checks that nothing rang and takes the oldest logged reason;
            // removeAt(0) throws if no reason was logged.
            fun reasonFor(setUp: () -> Unit): String {
                runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().clearAllTables() }
                setUp()
                service.onMessageReceived(push("rs-door", "Initiated"))
                assertSame(before, DoorStationCallManager.getInstance().currentCall)
                return reasons.removeAt(0)
            }
            assertEquals("no_system_found", reasonFor {})
            // An empty username stores the system without a login.
            assertEquals("system_not_logged_in", reasonFor { storeRemoteSystem(username = "") })
            // The only camera lacks the speak privilege.
            assertEquals("no_speak_permission", reasonFor { storeRemoteSystem(canSpeak = false) })
            assertEquals("user_disabled_calls", reasonFor {
                storeRemoteSystem()
                // commit() writes synchronously, so the setting is in place before the push
                // arrives.
                SettingsPrefsHelper.prefs.edit()
                    .putBoolean(SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY, false).commit()
            })
        } finally {
            // Resets the analytics to null, so that later tests do not add to this list.
            DoorstationAnalyticsManager.setDoorstationAnalytics(null)
        }
    }

    @Test
    fun aServerNotificationPushIsPostedWithItsLinkInADebugBuild() {
        val systemId = storeRemoteSystem()
        val service = Robolectric.buildService(FcmService::class.java).create().get()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A customNotification event. Its ServerId equals the systemId stored by
        // storeRemoteSystem, and it names the same camera.
        val push = RemoteMessage.Builder("push@example").addData(
            "message", """{"eventType":"customNotification","senderId":"rs-door","timestamp":"2026-12-16 14:00:00.0000000",
                "payload":{"MessageId":"m-motion","Message":{"ServerId":"sys-remote","Camera":{"Id":"cam-door"},
                "NotificationMessage":"Motion at the door"}}}"""
        ).build()

        // A release build leaves server notifications to the server's own channels.
        service.onMessageReceived(push)
        // In a release build the push posts nothing at all.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        FeatureVisibilityHelper.enableDebugBuild()
        try {
            service.onMessageReceived(push)
        } finally {
            // Both flags are set back to false by reflection, even when the push throws, so that
            // later tests run as a release build.
            listOf("isDebugBuild", "isBeta").forEach {
                FeatureVisibilityHelper::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, false)
            }
        }
        val posted = shadowOf(manager).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Motion at the door" }
        // The title is the camera's name alone, without the "Door station" prefix of a missed
        // call.
        assertEquals("Entrance", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val link = shadowOf(posted.contentIntent).savedIntent.data!!
        // The link carries five values as query parameters: the camera, playback mode, the push's
        // timestamp string as sent, the stored system's database id and the message id.
        assertEquals(
            listOf("cam-door", "playback", "2026-12-16 14:00:00.0000000", "$systemId", "m-motion"),
            listOf("cameraId", "mode", "timestamp", "systemDatabaseId", "messageId").map { link.getQueryParameter(it) }
        )
    }

    @Test
    fun aServerNotificationShowsTheTimeOfItsEvent() {
        storeRemoteSystem()
        val service = Robolectric.buildService(FcmService::class.java).create().get()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Hides the class's push: this one builds customNotification events with a given id,
        // timestamp and text.
        fun push(id: String, timestamp: String, text: String) = RemoteMessage.Builder("push@example").addData(
            "message", """{"eventType":"customNotification","senderId":"rs-door","timestamp":"$timestamp",
                "payload":{"MessageId":"$id","Message":{"ServerId":"sys-remote","Camera":{"Id":"cam-door"},
                "NotificationMessage":"$text"}}}"""
        ).build()

        FeatureVisibilityHelper.enableDebugBuild()
        try {
            // The server writes seven fractional digits (ten-millionths of a second); another
            // server may write none.
            service.onMessageReceived(push("m-1", "2026-12-16 14:00:00.5000000", "Motion at the door"))
            // This timestamp has no fractional part.
            service.onMessageReceived(push("m-2", "2026-12-16 14:00:00", "Gate opened"))
        } finally {
            listOf("isDebugBuild", "isBeta").forEach {
                FeatureVisibilityHelper::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, false)
            }
        }
        // Reads the expanded text (EXTRA_BIG_TEXT) of the one notification whose short text is the
        // given text.
        fun body(text: String) = shadowOf(manager).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }
            .extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
        // The expectation reads the push's timestamp as UTC. It formats the time with the device's
        // 12- or 24-hour setting, in the JVM's default zone. The half second stays in the instant,
        // but the pattern shows whole seconds only.
        val eventTime = SimpleDateFormat(if (DateFormat.is24HourFormat(app)) "HH:mm:ss" else "hh:mm:ss a", Locale.ROOT)
            .format(Date(Instant.parse("2026-12-16T14:00:00.500Z").toEpochMilli()))
        assertEquals("Motion at the door at $eventTime", body("Motion at the door"))
        // A timestamp with no fractional digits gives the message alone, with no time added.
        assertEquals("Gate opened", body("Gate opened"))
    }
}
