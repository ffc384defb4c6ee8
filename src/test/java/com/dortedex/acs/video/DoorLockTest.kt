package com.dortedex.acs.video

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.navigation.views.splitview.secureentry.DoorLockAction
import com.dortedex.acs.navigation.views.splitview.secureentry.DoorLockControlService
import com.dortedex.lib.data.Version
import com.dortedex.lib.multiview.door.DoorLockState
import com.dortedex.lib.multiview.door.DoorLockStatus
import com.dortedex.lib.multiview.door.DoorLockStatusReason
import com.dortedex.acs.data.SystemInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Door locks of the split view: the door-lock service reads the doors' states from the server and
 * an unlock (then a lock) sends the server's door operation and shows the door's new state.
 * No screen of this version creates the service (the split view lists only cameras and web
 * pages), so the job is run through the service that the door-lock tiles were built on.
 */
@RunWith(RobolectricTestRunner::class)
class DoorLockTest {
    @get:Rule
    val server = StandInServer(dataWithApi(2, 38))

    /** The example data (door 12 locked by schedule) on a server new enough for door control. */
    private fun dataWithApi(major: Int, minor: Int): File {
        val data = JSONObject(File("stubs/camera-station/example.json").readText())
            .put("apiVersion", JSONObject().put("Major", major).put("Minor", minor))
        return File.createTempFile("doors", ".json").apply {
            deleteOnExit()
            writeText(data.toString())
        }
    }

    @Test
    fun unlockAndLockSendTheDoorOperationAndShowTheNewState() {
        val system = SystemInfo.Builder().fromSystem(server.system()).apiVersion(Version(2, 38)).build()
        val service = DoorLockControlService()
        try {
            service.start(system, false, setOf("12"))
            awaitState(service, DoorLockState.State(DoorLockStatus.LOCKED, DoorLockStatusReason.SCHEDULE))

            runBlocking { service.performDoorLockAction("12", DoorLockAction.UNLOCK) }
            awaitState(service, DoorLockState.State(DoorLockStatus.UNLOCKED, DoorLockStatusReason.SCHEDULE))

            runBlocking { service.performDoorLockAction("12", DoorLockAction.LOCK) }
            awaitState(service, DoorLockState.State(DoorLockStatus.LOCKED, DoorLockStatusReason.SCHEDULE))
        } finally {
            // The polling timer would go on asking the (then stopped) server in later tests.
            service.stop()
        }
    }

    private fun awaitState(service: DoorLockControlService, expected: DoorLockState) {
        val deadline = System.currentTimeMillis() + 5000
        while (service.doorLockStates.value["12"] != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertEquals(mapOf("12" to expected), service.doorLockStates.value)
    }
}
