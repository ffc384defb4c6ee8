package com.dortedex.acs.remote

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.oauth.OAuthToken
import com.dortedex.lib.remoteaccess.StandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Base64

/**
 * The signed-in account's remote systems (the blob the cloud web service stand-in keeps for it,
 * stubs/cloud-web-service) are synced into the stored systems.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSystemSyncTest {
    private lateinit var cloud: StandIn
    private lateinit var savedHosts: List<String>
    private val blobFile = File.createTempFile("acs-blob", ".json").apply { delete() }

    @Before
    fun setUp() {
        cloud = StandIn("stubs/cloud-web-service/accws_server.py", "--acs-blob", blobFile.path)
        savedHosts = relayHosts().toList()
        relayHosts().apply { clear(); add("http://127.0.0.1:${cloud.port}") }
        AccountPrefsHelper.getInstance().myAxisAccessToken = OAuthToken("account-1", "secret")
    }

    @After
    fun tearDown() {
        relayHosts().apply { clear(); addAll(savedHosts) }
        cloud.close()
    }

    @Suppress("UNCHECKED_CAST")
    private fun relayHosts(): MutableList<String> =
        GetUrlResourcesModel::class.java.getDeclaredField("ACC_WS_HOSTS_PRODUCTION")
            .apply { isAccessible = true }.get(null) as MutableList<String>

    /** The account's client certificate: a PKCS12 store with the password the app opens it with. */
    private val clientCertificate: String by lazy {
        val store = File.createTempFile("client", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "30", "-dname", "CN=client", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", "PKCS12_PASSWORD_PLACEHOLDER", "-keypass", "PKCS12_PASSWORD_PLACEHOLDER")
            .redirectErrorStream(true).start()
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "keytool failed" }
        Base64.getEncoder().encodeToString(store.readBytes())
    }

    /** Writes the account's camera-station blob (its servers and client certificate) that the stand-in serves. */
    private fun saveBlob(vararg servers: Triple<String, String, String>) {
        blobFile.writeText(JSONObject().put("ClientCertificate", clientCertificate).put("ServerInfos", JSONArray(servers.map { (id, serverId, name) ->
            JSONObject().put("Id", id).put("ServerId", serverId).put("FriendlyName", name).put("CertificateFingerprint", "ab:cd:$id")
        })).toString())
    }

    private fun syncedRemoteSystems(expected: Int) = runBlocking(Dispatchers.IO) {
        val dao = AcsRoomDatabase.getInstance().systemInfoDao()
        var systems = dao.getAllRemote().first()
        val end = System.currentTimeMillis() + 5_000
        while (systems.size != expected && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            systems = dao.getAllRemote().first()
        }
        systems.map { Triple(it.remoteSystemId, it.systemId, it.name) to it.fingerprint }.sortedBy { it.first.first }
    }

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
    fun signedOutSyncIsRefused() {
        saveBlob(Triple("remote-1", "srv-1", "Office"))
        AccountPrefsHelper.getInstance().myAxisAccessToken = null
        assertEquals(RemoteSystemSyncModel.REQUEST_STATUS_FAILED_UNAUTHORIZED, RemoteSystemSyncModel(AuthorizationHeader(), false).execute())
    }
}
