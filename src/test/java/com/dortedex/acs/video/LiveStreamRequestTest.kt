package com.dortedex.acs.video

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.live.LivePagerActivity
import com.dortedex.acs.video.live.LiveViewModel
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.ui.VideoView
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Opening live for a camera: the live page's models (as LiveFragment joins them) request the
 * camera's live stream at the chosen quality, and a quality change requests it again; the live
 * pager, opened as the app opens it for a camera, asks the server for that camera's stream and
 * shows it starting under the camera's name. Without the camera's system only a dialog is shown,
 * and back still leaves.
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
            liveViewModel.fragmentActiveStateListener.setFragmentActive(true)
            liveViewModel.setActive()

            try {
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
            } finally {
                // As the live page does when it goes away: a player left running would keep
                // asking for this stream during later tests.
                liveViewModel.fragmentActiveStateListener.setFragmentActive(false)
                liveViewModel.stop()
                liveViewModel.cleanup()
            }
        }
    }

    @Test
    fun livePagerOpensForTheCameraAndShowsItsStreamStarting() {
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
            }
            val system = https.system()
            // The system as adding it stores it: the row (from a worker; Room refuses the main thread) and the credentials.
            Thread { AcsRoomDatabase.getInstance().systemInfoDao().insert(system.toSystemInfoEntity()) }.apply { start(); join() }
            AccountPrefsHelper.getInstance().setUserInfo(system.databaseId, "admin", "secret")
            val camera = PinnedHttpsServer.camera()

            // A camera tapped in the grid or a view opens the pager as the app calls it.
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            VideoPagerBaseActivity.isVideoModeInPlayback = false
            VideoPagerBaseActivity.startVideoActivity(host, arrayListOf(camera), 0, null)
            val intent = shadowOf(host).nextStartedActivity
            assertEquals(LivePagerActivity::class.java.name, intent.component!!.className)
            val controller = Robolectric.buildActivity(LivePagerActivity::class.java, intent).setup()
            try {
                val activity = controller.get()
                val deadline = System.currentTimeMillis() + 5000
                var stream: RecordedRequest? = null
                while (stream == null && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    stream = https.server.takeRequest(10, TimeUnit.MILLISECONDS)?.takeIf { it.path!!.startsWith("/Acs/Streaming/") }
                }
                assertTrue(stream?.path, stream!!.path!!.startsWith("/Acs/Streaming/Video/Live/Matroska/?camera=${camera.shortCameraId}&"))
                assertEquals("Entrance", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
                assertTrue(activity.findViewById<View>(R.id.video_progress_wheel).isShown)
            } finally {
                controller.pause().stop().destroy()
            }
        }
    }

    @Test
    fun backLeavesLiveWhenTheCamerasSystemIsNotFound() {
        // A camera whose system is no longer stored: live shows only the system-not-found dialog.
        val intent = Intent(ApplicationProvider.getApplicationContext(), LivePagerActivity::class.java)
            .putExtras(VideoPagerBaseActivity.createCameraListArgs(listOf(PinnedHttpsServer.camera()), 0))
        val controller = Robolectric.buildActivity(LivePagerActivity::class.java, intent).setup()
        try {
            val activity = controller.get()
            shadowOf(Looper.getMainLooper()).idle()
            // Back cancels the dialog, and back again leaves the blank screen.
            ShadowDialog.getLatestDialog().cancel()
            shadowOf(Looper.getMainLooper()).idle()
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            controller.pause().stop().destroy()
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
