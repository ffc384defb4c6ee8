/*
 * Tests talk-back under Robolectric: with RECORD_AUDIO granted and one empty response queued on
 * the pinned HTTPS server, the mic view model is toggled on, polled until ACTIVE, left to stream,
 * then toggled off. The request the server recorded is checked for the transmit path and a
 * non-empty body.
 */
package com.dortedex.acs.video

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.video.live.MicTalkViewModel
import com.dortedex.acs.video.live.MicTalkViewModel.AudioTransmitterState
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Talk-back in live view: the mic button streams the microphone (as mu-law) to the camera's
 * speaker through the server, and a second press ends the stream.
 */
@RunWith(RobolectricTestRunner::class)
class TalkBackTest {

    @Test
    fun micButtonStreamsTheMicrophoneToTheCamera() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        PinnedHttpsServer().use { https ->
            https.server.enqueue(MockResponse())
            val system = https.system()
            val camera = PinnedHttpsServer.camera().copy(hasSpeaker = true)
            val micTalk = MicTalkViewModel(camera, app)

            micTalk.toggleAudioTransmit(camera, system)
            await { micTalk.state == AudioTransmitterState.ACTIVE }
            // Gives the transmitter 300 ms to send audio, so the body checked below is not empty.
            Thread.sleep(300)
            micTalk.toggleAudioTransmit(camera, system)
            assertEquals(AudioTransmitterState.IDLE, micTalk.state)

            // Waits up to 5 s for the recorded request; if none arrived, the !! fails the test
            // with a NullPointerException.
            val request = https.server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/Acs/Streaming/TransmitAudio/Raw/?camera=${camera.cameraId}", request.path)
            assertTrue(request.bodySize > 0)
        }
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper each round so posted work can run.
     * The final assert reports a miss as a test failure instead of looping on.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}
