/*
 * Runs the app's ACS API repositories against the server process that StandInServer starts for
 * each test, and checks how the server's default data is mapped: cameras stored in the Room
 * database, views, and recordings that fall in a timebox. Each test first logs in through
 * SystemAcsApiRepository.verifySystem. Later calls use the SystemInfo it returns, whose databaseId
 * ties stored cameras to the system.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.data.CameraDatabaseWrapper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.VideoEncoding
import com.dortedex.lib.timeline.Timebox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CameraAndViewsTest {
    @get:Rule
    val server = StandInServer()

    /**
     * One IO scope is given to every repository the tests create.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /** The system as the app has it after logging in: verified and stored. */
    private fun loggedIn(): SystemInfo = runBlocking {
        val system = server.system()
        // The SystemInfo returned by verifySystem, not the one passed in, is what the tests use
        // afterwards.
        SystemAcsApiRepository(server.dataSource(system), scope).verifySystem(system)
    }

    @Test
    fun theCameraListIsReadIntoTheDatabase() = runBlocking(Dispatchers.IO) {
        val system = loggedIn()
        val cameras = CameraAcsApiRepository(server.dataSource(system), scope).fetchCameras(system)
        // The cameras get the stored system's id before they are stored, which lets
        // getAllForSystem find them.
        cameras.forEach { it.systemDatabaseId = system.databaseId }
        CameraDatabaseWrapper.updateOrInsert(cameras)
        // Stored twice, as after a second login: the cameras are replaced, not added again.
        CameraDatabaseWrapper.updateOrInsert(cameras)

        val stored = CameraDatabaseWrapper.getAllForSystem(system.databaseId).associateBy { it.cameraId }
        assertEquals(setOf("cam-entrance", "cam-yard"), stored.keys)
        val entrance = stored.getValue("cam-entrance")
        assertEquals("Entrance", entrance.name)
        // The entrance camera in the data has two media profiles; the yard camera has one, encoded
        // as H265.
        assertEquals(2, entrance.mediaProfiles.size)
        assertTrue(entrance.hasPtzAccess())
        assertTrue(entrance.hasSnapshotPrivilege)
        assertTrue(entrance.isStatusConnected)
        val yard = stored.getValue("cam-yard")
        assertTrue(yard.isStatusDisconnected())
        assertFalse(yard.hasExportPrivilege)
        assertEquals(VideoEncoding.H265, yard.mediaProfiles.single().videoEncoding)

        // Keeps only the listed cameras of this system and deletes the rest, here the yard camera.
        CameraDatabaseWrapper.deleteAllNotInList(system.databaseId, listOf(entrance))
        assertEquals(listOf("cam-entrance"), CameraDatabaseWrapper.getAllForSystem(system.databaseId).map { it.cameraId })
    }

    @Test
    fun theViewsAreRead() = runBlocking {
        val system = loggedIn()
        val views = ViewAcsApiRepository(system, server.dataSource(system), scope).getViews()
        assertEquals(listOf("view-1"), views.map { it.viewId })
        assertEquals("cam-entrance", views.single().videoSourceParameters?.cameraId)
    }

    @Test
    fun recordingsInTheTimeboxAreMapped() = runBlocking {
        val system = loggedIn()
        val camera = CameraAcsApiRepository(server.dataSource(system), scope).fetchCameras(system)
            .first { it.cameraId == "cam-entrance" }
        // Parsing in UTC makes the timebox bounds and the expected times the same in any JVM time
        // zone.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val timebox = Timebox(utc.parse("2026-01-10 08:10:00")!!.time, utc.parse("2026-01-10 08:20:00")!!.time, false, 1f)

        val recordings = MediaAcsApiRepository(server.dataSource(system), scope).getRecordings(camera, timebox)

        // The one recording starts before the timebox opens and ends inside it, so a recording
        // that only overlaps the timebox is returned.
        val recording = recordings.single()
        assertEquals("rec-1", recording.sequenceId)
        assertEquals(utc.parse("2026-01-10 08:00:00")!!.time, recording.startTime)
        assertEquals(utc.parse("2026-01-10 08:15:00")!!.time, recording.endTime)
        assertFalse(recording.isOngoing)
    }
}
