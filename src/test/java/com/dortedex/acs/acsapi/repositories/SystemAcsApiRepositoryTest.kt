package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SystemAcsApiRepositoryTest {
    @get:Rule
    val server = StandInServer()

    /**
     * Data source and argument come from the same SystemInfo, so the fingerprint and credentials
     * under test are the ones the connection uses.
     */
    private fun repository(system: SystemInfo) =
        SystemAcsApiRepository(server.dataSource(system), CoroutineScope(Dispatchers.IO))

    /**
     * JUnit's fail returns Unit to Kotlin, so the throw after it gives the try branch the type
     * Nothing. An AssertionError is not caught here, since only AcsErrorDataException is.
     */
    private fun verifyError(system: SystemInfo): ErrorData = try {
        runBlocking { repository(system).verifySystem(system) }
        fail("verifySystem should have failed")
        throw AssertionError()
    } catch (e: AcsErrorDataException) {
        e.errorData
    }

    @Test
    fun verifySystemPinsTheCertificateOnFirstUseThenLogsInAndStoresTheSystem() {
        // First contact: the certificate is unknown, so it is handed back for the user to trust.
        val firstContact = verifyError(server.system(fingerprint = ""))
        assertEquals(ErrorData.ErrorType.CERTIFICATE_MISMATCH, firstContact.type)
        // The mismatch carries the server's certificate as its payload; any other payload type
        // makes this cast throw and the test fail.
        val certificate = firstContact.payload as SystemCertificate
        assertEquals(server.fingerprint, certificate.fingerprint)

        // Trusting the returned fingerprint is what lets the second call past the certificate
        // check and on to login.
        val verified = runBlocking {
            repository(server.system(fingerprint = certificate.fingerprint))
                .verifySystem(server.system(fingerprint = certificate.fingerprint))
        }
        assertEquals("Office", verified.name)
        assertEquals(2, verified.nbrOfCameras)
        assertEquals("Europe/Stockholm", verified.timeZone)
        assertTrue(verified.databaseId > 0)

        // single() needs exactly one stored row, and the failed first contact stored nothing.
        val stored = runBlocking { AcsRoomDatabase.getInstance().systemInfoDao().getAll().first() }.single()
        assertEquals(verified.databaseId, stored.databaseId)
        assertEquals(certificate.fingerprint, stored.fingerprint)
        // The example stub's Major 2, Minor 30 is stored as the text 2.30.0.
        assertEquals("2.30.0", stored.apiVersion)
    }

    @Test
    fun aChangedCertificateIsReportedWithTheNewOne() {
        val error = verifyError(server.system(fingerprint = "AB".repeat(32)))
        assertEquals(ErrorData.ErrorType.CERTIFICATE_MISMATCH, error.type)
        assertEquals(server.fingerprint, (error.payload as SystemCertificate).fingerprint)
    }

    @Test
    fun wrongCredentialsGiveTheCredentialsError() {
        val error = verifyError(server.system(password = "wrong"))
        assertEquals(ErrorData.ErrorType.NOT_AUTHENTICATED, error.type)
    }

    @Test
    fun aServerThatCannotBeReachedGivesConnectionLost() {
        val closed = SystemInfo.Builder().fromSystem(server.system()).port(1L).build()
        assertEquals(ErrorData.ErrorType.GENERAL_CONNECTION_LOST, verifyError(closed).type)
    }

    @Test
    fun onlyAnAdministratorReadsTheServerConfiguration() {
        assertTrue(runBlocking { repository(server.system()).isAdmin() })
        val viewer = server.system(username = "viewer", password = "viewer")
        assertFalse(runBlocking { repository(viewer).isAdmin() })
    }
}

@RunWith(RobolectricTestRunner::class)
class UnsupportedApiVersionTest {
    @get:Rule
    val server = StandInServer(File.createTempFile("old-server", ".json").apply {
        writeText(File("stubs/camera-station/example.json").readText()
            .replace("\"Major\": 2, \"Minor\": 30", "\"Major\": 0, \"Minor\": 9"))
    })

    @Test
    fun aServerBelowApiVersionOneIsRefused() {
        val system = server.system()
        val error = try {
            runBlocking { SystemAcsApiRepository(server.dataSource(system), CoroutineScope(Dispatchers.IO)).verifySystem(system) }
            null
        } catch (e: AcsErrorDataException) {
            e.errorData
        }
        assertEquals(ErrorData.ErrorType.UNSUPPORTED_API_VERSION, error?.type)
    }
}
