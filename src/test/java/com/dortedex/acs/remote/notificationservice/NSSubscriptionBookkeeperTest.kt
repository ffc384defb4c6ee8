package com.dortedex.acs.remote.notificationservice

import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.accws.fcm.FcmTokenPrefsHelper
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoEntity
import com.dortedex.acs.oauth.OAuthToken
import com.dortedex.acs.remote.CloudAccount
import com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionBookkeeper
import com.dortedex.lib.remoteaccess.StandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/**
 * The push token is subscribed to every remote system's events with the cloud web service
 * stand-in (stubs/cloud-web-service), which the relay host list points at.
 */
@RunWith(RobolectricTestRunner::class)
class NSSubscriptionBookkeeperTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private lateinit var cloud: StandIn
    /**
     * A copy of the host list, taken with toList before setUp clears the list, so tearDown can
     * restore it.
     */
    private lateinit var savedHosts: List<String>

    @Before
    fun setUp() {
        cloud = StandIn("stubs/cloud-web-service/accws_server.py")
        savedHosts = CloudAccount.hosts().toList()
        CloudAccount.hosts().apply { clear(); add("http://127.0.0.1:${cloud.port}") }
        AccountPrefsHelper.getInstance().myAxisAccessToken = OAuthToken("token", "secret")
        // Room rejects database work on the main thread, so the insert runs on the IO dispatcher,
        // and runBlocking waits for it to finish.
        runBlocking(Dispatchers.IO) {
            AcsRoomDatabase.getInstance().systemInfoDao().insert(
                SystemInfoEntity("Remote", null, null, null, null, null, "srv", null, null, "remote-1", null, null, null)
            )
        }
    }

    @After
    fun tearDown() {
        CloudAccount.hosts().apply { clear(); addAll(savedHosts) }
        cloud.close()
    }


    private fun subscribers(sender: String) =
        JSONObject(URL("http://127.0.0.1:${cloud.port}/1.0/Notifications/$sender/subscribers").openConnection()
            .apply { setRequestProperty("Authorization", "test") }.getInputStream().reader().readText())

    @Test
    fun pushTokenIsSubscribedToTheRemoteSystemsEvents() = runBlocking {
        FcmTokenPrefsHelper(context).setToken("fcm-1")
        NSSubscriptionBookkeeper(context).sync().join()

        val types = subscribers("remote-1").getJSONArray("fcm-1")
        // Every NotificationEventType topic is expected, in sorted order.
        assertEquals(
            NotificationEventType.values().map { it.topic }.sorted(),
            (0 until types.length()).map { types.getString(it) }
        )
    }

    @Test
    fun withoutATokenOrWithCallsOffNothingMoreIsSubscribed() = runBlocking {
        NSSubscriptionBookkeeper(context).sync().join()
        // With no token stored, sync leaves the sender with no subscribers at all.
        assertEquals(0, subscribers("remote-1").length())

        // Calls off: only custom notifications are wanted.
        com.dortedex.acs.settings.SettingsPrefsHelper.prefs.edit()
            .putBoolean(com.dortedex.acs.settings.SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY, false).commit()
        FcmTokenPrefsHelper(context).setToken("fcm-2")
        NSSubscriptionBookkeeper(context).sync().join()
        val types = subscribers("remote-1").getJSONArray("fcm-2")
        assertEquals(listOf(NotificationEventType.CUSTOM_NOTIFICATION.topic), (0 until types.length()).map { types.getString(it) })
    }
}
