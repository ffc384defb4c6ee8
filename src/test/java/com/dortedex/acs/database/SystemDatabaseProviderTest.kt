package com.dortedex.acs.database

import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The systems that Room stores, as the screens read and write them through the app's content provider. */
@RunWith(RobolectricTestRunner::class)
class SystemDatabaseProviderTest {
    @get:Rule
    val server = StandInServer()

    private val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver

    @Test
    fun aVerifiedSystemIsReadBackWithItsCredentials() {
        val system = server.system()
        val verified = runBlocking {
            SystemAcsApiRepository(server.dataSource(system), CoroutineScope(Dispatchers.IO)).verifySystem(system)
        }

        // As the login screen reads the system it is given by database id.
        val read = SystemDatabaseReader(resolver).get(verified.databaseId)
        // Compared as one list so a failure shows every field at once; the server's port is
        // widened to Long to match.
        assertEquals(listOf("Office", "127.0.0.1", server.port.toLong(), "admin", "secret", server.fingerprint),
            listOf(read.name, read.address, read.port, read.username, read.password, read.fingerprint))
        assertEquals(Version(2, 30), read.apiVersion)
        assertEquals("Europe/Stockholm", read.timeZone)
    }

    @Test
    fun writerUpdatesInPlaceAndSignOutDropsOnlyRemoteSystems() {
        val writer = SystemDatabaseWriter(resolver)
        val local = SystemInfo.Builder().name("Local").address("10.0.0.2").port(29204L)
            .apiVersion(Version(2, 30)).build()
        // updateOrInsert returns the row's database id, which is reused below to update the same
        // row.
        val localId = writer.updateOrInsert(local)
        // Written again under its id: the row changes, no second row is added.
        assertEquals(localId, writer.updateOrInsert(SystemInfo.Builder().fromSystem(local).databaseId(localId).name("Renamed").build()))
        val remoteId = writer.updateOrInsert(SystemInfo.Builder().name("Remote").remoteSystemId("remote-1")
            .apiVersion(Version(2, 30)).build())

        val reader = SystemDatabaseReader(resolver)
        // Only two names come back: the rename replaced Local rather than adding a row.
        assertEquals(listOf("Remote", "Renamed"), reader.all.map { it.name })
        // The remote system was built with no address, yet it reads back as localhost.
        assertEquals("localhost", reader.getRemoteSystem("remote-1").address)

        // Returns the ids it deleted, here only the remote one, leaving the local id as the sole
        // stored system.
        assertEquals(listOf(remoteId), writer.deleteAllRemoteSystems())
        assertEquals(listOf(localId), reader.allSystemDbIds)
    }
}
