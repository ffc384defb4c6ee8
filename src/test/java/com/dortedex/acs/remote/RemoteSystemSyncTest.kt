package com.dortedex.acs.remote

import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoEntity
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.oauth.OAuthToken
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel
import com.dortedex.acs.run.AppDriver
import com.dortedex.lib.remoteaccess.StandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.util.Base64

/**
 * The signed-in account's remote systems (the blob the cloud web service stand-in keeps for it,
 * stubs/cloud-web-service) are synced into the stored systems, and one is reached through the TURN
 * relay stand-in (stubs/turn-relay) at its camera-station stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class RemoteSystemSyncTest {
    private lateinit var cloud: StandIn
    private lateinit var relay: StandIn

    /** The remote system's camera station, which takes the relay's data channels. */
    @get:Rule
    val station = StandInServer(args = listOf("--relay-port", "0"))
    /** The cloud lists a system under the id its camera station gives itself (GetSystem's), which its login stores too. */
    private val stationSystemId = JSONObject(File("stubs/camera-station/example.json").readText()).getJSONObject("system").getString("id")
    private lateinit var savedHosts: List<String>
    private val savedApiHost = RemoteAccessSubscriptionModel.requestHost
    private val blobFile = File.createTempFile("acs-blob", ".json").apply { delete() }

    @Before
    fun setUp() {
        relay = StandIn("stubs/turn-relay/turn_relay.py", "--secret", "relay-secret")
        cloud = StandIn("stubs/cloud-web-service/accws_server.py", "--acs-blob", blobFile.path,
            "--turn", "127.0.0.1:${relay.port}", "--secret", "relay-secret", "--device", "remote-1=127.0.0.1:${station.relayPort}")
        savedHosts = CloudAccount.hosts().toList()
        CloudAccount.hosts().apply { clear(); add("http://127.0.0.1:${cloud.port}") }
        RemoteAccessSubscriptionModel.requestHost = "http://127.0.0.1:${cloud.port}/"
        AccountPrefsHelper.getInstance().myAxisAccessToken = OAuthToken("account-1", "secret")
    }

    @After
    fun tearDown() {
        CloudAccount.hosts().apply { clear(); addAll(savedHosts) }
        RemoteAccessSubscriptionModel.requestHost = savedApiHost
        cloud.close()
        relay.close()
    }


    /** Writes the account's camera-station blob (its servers and client certificate) that the stand-in serves. */
    private fun saveBlob(vararg servers: Triple<String, String, String>, fingerprint: (String) -> String = { "ab:cd:$it" }) {
        blobFile.writeText(JSONObject().put("ClientCertificate", CloudAccount.clientCertificate).put("ServerInfos", JSONArray(servers.map { (id, serverId, name) ->
            JSONObject().put("Id", id).put("ServerId", serverId).put("FriendlyName", name).put("CertificateFingerprint", fingerprint(id))
        })).toString())
    }

    /** The stored remote systems once [until] holds for them (the sync writes them after it returns). */
    private fun remoteRows(until: (List<SystemInfoEntity>) -> Boolean) = runBlocking(Dispatchers.IO) {
        val dao = AcsRoomDatabase.getInstance().systemInfoDao()
        var systems = dao.getAllRemote().first()
        val end = System.currentTimeMillis() + 5_000
        while (!until(systems) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            systems = dao.getAllRemote().first()
        }
        systems
    }

    private fun syncedRemoteSystems(expected: Int) = remoteRows { it.size == expected }
        .map { Triple(it.remoteSystemId, it.systemId, it.name) to it.fingerprint }.sortedBy { it.first.first }

    @Test
    fun accountsRemoteSystemsAreSyncedIntoTheStoredSystems() {
        saveBlob(Triple("remote-1", "srv-1", "Office"), Triple("remote-2", "srv-2", "Warehouse"))
        assertEquals(RemoteSystemSyncModel.REQUEST_STATUS_OK, RemoteSystemSyncModel(AuthorizationHeader(), false).execute())
        assertEquals(
            listOf(Triple("remote-1", "srv-1", "Office") to "ABCDREMOTE-1", Triple("remote-2", "srv-2", "Warehouse") to "ABCDREMOTE-2"),
            syncedRemoteSystems(2)
        )

        // A system that left the account is removed, a renamed one keeps its row.
        saveBlob(Triple("remote-2", "srv-2", "Depot"))
        assertEquals(RemoteSystemSyncModel.REQUEST_STATUS_OK, RemoteSystemSyncModel(AuthorizationHeader(), false).execute())
        assertEquals(listOf(Triple("remote-2", "srv-2", "Depot") to "ABCDREMOTE-2"), syncedRemoteSystems(1))
    }

    @Test
    fun remoteSystemIsLoggedInToThroughTheRelay() {
        saveBlob(Triple("remote-1", stationSystemId, "Office"), fingerprint = { station.relayFingerprint })
        // Signed in, the app syncs the account's systems as it starts; logging in to one goes
        // through the local proxy, the relay and the client certificate to its camera station.
        val driver = AppDriver(null).launch()
        waitFor(driver, "Office")
        driver.step("tap:Office")
        driver.step("type:input_field=admin")
        driver.step("type:password_input_field=wrong")
        driver.step("tap:btn_done")
        val wrong = driver.currentActivity()!!.getString(R.string.error_unauthorized)
        waitFor(driver, wrong)

        driver.step("type:password_input_field=secret")
        driver.step("tap:btn_done")
        waitFor(driver, "Entrance")
        assertTrue(driver.texts().toString(), "Yard" in driver.texts() && wrong !in driver.texts())

        // A snapshot of the logged-in system's camera takes the same way.
        val system = syncedSystem()
        val snapshots = runBlocking(Dispatchers.IO) {
            MediaAcsApiRepository(AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)), this)
                .getSnapshots("cam-entrance", listOf(System.currentTimeMillis()), system)
        }
        assertArrayEquals(File("stubs/camera-station/entrance.png").readBytes(), Base64.getDecoder().decode(snapshots!!.single().imageData))

        // A later sync (manage systems runs one) finds the logged-in system's row by both ids and renames it, adding none.
        saveBlob(Triple("remote-1", stationSystemId, "Office 2"), fingerprint = { station.relayFingerprint })
        assertEquals(RemoteSystemSyncModel.REQUEST_STATUS_OK, RemoteSystemSyncModel(AuthorizationHeader(), false).execute())
        assertEquals(listOf("Office 2" to 2), remoteRows { rows -> rows.any { it.name == "Office 2" } }.map { it.name to it.nbrOfCameras })
    }

    private fun syncedSystem() = runBlocking(Dispatchers.IO) { AcsRoomDatabase.getInstance().systemInfoDao().getAllRemote().first().single().toSystemInfo() }

    private fun waitFor(driver: AppDriver, text: String) {
        val end = System.currentTimeMillis() + 15_000
        while (text !in driver.texts() && System.currentTimeMillis() < end) {
            // Entering a system may first ask whether the app may post notifications.
            driver.find("Not now")?.let { driver.step("tap:Not now") }
            driver.settle(Duration.ofMillis(200))
        }
        assertTrue(driver.texts().toString(), text in driver.texts())
    }

    @Test
    fun signedOutSyncIsRefused() {
        saveBlob(Triple("remote-1", "srv-1", "Office"))
        AccountPrefsHelper.getInstance().myAxisAccessToken = null
        assertEquals(RemoteSystemSyncModel.REQUEST_STATUS_FAILED_UNAUTHORIZED, RemoteSystemSyncModel(AuthorizationHeader(), false).execute())
    }
}
