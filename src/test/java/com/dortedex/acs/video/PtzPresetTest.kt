/*
 * Drives PtzClient directly against the pinned HTTPS mock server with two queued responses, used
 * in order: the preset list, then a null body for the goto call. After each client call,
 * takeRequest checks what that call sent.
 */
package com.dortedex.acs.video

import com.dortedex.acs.video.live.ptz.PtzClient
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The live view's PTZ client: the presets list comes from the server, and tapping a preset sends
 * GotoPresetId with that preset's number for the camera.
 */
@RunWith(RobolectricTestRunner::class)
class PtzPresetTest {

    @Test
    fun tappingAPresetSendsGotoPresetForTheCamera() {
        PinnedHttpsServer().use { https ->
            https.server.enqueue(MockResponse().setBody(
                """[{"Id":"1","Name":"Door","Token":"preset-1"},{"Id":"2","Name":"Parking","Token":"preset-2"}]"""))
            https.server.enqueue(MockResponse().setBody("null"))
            val camera = PinnedHttpsServer.camera()
            val client = PtzClient(camera, https.system())

            // The list is used right after the call returns, so the call completes its request and
            // parsing before returning.
            val presets = client.executePtzGetPresets()
            assertEquals(listOf("Door", "Parking"), presets.map { it.name })
            assertEquals("/Acs/Api/PtzFacade/GetPtzPresets", https.server.takeRequest(5, TimeUnit.SECONDS)!!.path)

            client.executePtzGoToPresetCommand(presets[1])
            val request = https.server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/Acs/Api/PtzFacade/GotoPresetId", request.path)
            val body = request.body.readUtf8()
            // Parking's Id arrives as the text "2" but must be sent as the number 2, alongside the
            // camera's id.
            assertTrue(body, body.contains("\"presetId\":2") && body.contains(camera.cameraId))
        }
    }
}
