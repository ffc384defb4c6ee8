package com.dortedex.acs.video

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.live.LiveViewModel
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.ui.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Opening live for a camera: the live page's models (as LiveFragment joins them) request the
 * camera's live stream at the chosen quality, and a quality change requests it again.
 */
@RunWith(RobolectricTestRunner::class)
class LiveStreamRequestTest {

    @Test
    fun liveRequestsTheCamerasStreamAtTheChosenQuality() {
        PinnedHttpsServer().use { https ->
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val system = https.system()
            val camera = PinnedHttpsServer.camera()
            val requests = mutableListOf<StreamRequest>()
            val streamRequestModel = StreamRequestModel(system)
            streamRequestModel.addStreamRequestModelListener(object : StreamRequestModel.StreamRequestModelListener {
                override fun onStreamRequestStarted() {}
                override fun onStreamRequestSuccessful(streamRequest: StreamRequest) { requests += streamRequest }
                override fun onNextStreamRequestSuccessful(streamRequest: StreamRequest) {}
                override fun onStreamRequestFailed(errorData: ErrorData) {}
                override fun onStreamRequestCancelled() {}
            })
            val liveViewModel = LiveViewModel(VideoPlayer(VideoView(activity)), camera, activity.resources,
                streamRequestModel, system, ErrorDialogHandler(activity), RemoteAccessErrorModel(AuthorizationHeader()))
            liveViewModel.fragmentActiveStateListener.isFragmentActive(true)
            liveViewModel.setActive()

            liveViewModel.play()
            awaitRequests(requests, 1)
            val url = requests[0].url
            assertTrue(url, url.contains("/Acs/Streaming/Video/Live/") && url.contains("camera=${camera.shortCameraId}&"))
            assertTrue(url, url.contains("quality=${liveViewModel.qualityLevel.name.lowercase()}"))
            assertTrue(url, url.startsWith("https://admin:secret@${system.address}:${system.port}/"))

            val other = if (liveViewModel.qualityLevel == QualityLevel.HIGH) QualityLevel.LOW else QualityLevel.HIGH
            liveViewModel.changeQualityLevel(other, true)
            awaitRequests(requests, 2)
            assertTrue(requests[1].url, requests[1].url.contains("quality=${other.name.lowercase()}"))
            assertEquals(other, camera.getDefaultQualityLevel(system))
        }
    }

    private fun awaitRequests(requests: List<StreamRequest>, count: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (requests.size < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(count, requests.size)
    }
}
