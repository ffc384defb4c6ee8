/*
 * Plays a live stream through Robolectric's media codec shadows and checks what a snapshot writes
 * and posts. The dispatcher serves the same Matroska bytes for every live stream path and 404 for
 * anything else. The video view is handed its surface by hand. Then the snapshot item is awaited
 * and triggered through the menu, and the result is read from the shadow content resolver and
 * notification manager.
 */
package com.dortedex.acs.video

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.graphics.SurfaceTexture
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.lib.streaming.TestStreams
import com.dortedex.lib.streaming.ui.VideoView
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Live view's snapshot: once the camera's stream plays, the snapshot button saves the frame as a
 * PNG in the media store (named after the camera) and tells the user in a gallery notification.
 */
@RunWith(RobolectricTestRunner::class)
class SnapshotTest {

    @Test
    fun snapshotButtonSavesTheFrameAndNotifies() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granted before live opens, so the app may post the notification the test waits for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The device's decoder: one H.264 decoder that passes its input through.
        TestStreams.addPassThroughDecoder()
        // Built once; each live stream request gets the same bytes.
        val stream = TestStreams.matroska(frames = 1500)
        PinnedHttpsServer().use { https ->
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path!!.startsWith("/Acs/Streaming/Video/Live/")) MockResponse().setBody(Buffer().write(stream))
                    else MockResponse().setResponseCode(404)
            }
            val controller = https.openLive()
            val surface = SurfaceTexture(0)
            try {
                val activity = controller.get()
                // What the window does once the video is drawn: hand the view its surface.
                val videoView = activity.findViewById<VideoView>(R.id.video_view)
                // The texture is set on the view and then announced as available, as the window
                // would do once drawn.
                videoView.setSurfaceTexture(surface)
                videoView.onSurfaceTextureAvailable(surface, 320, 240)
                val snapshot = activity.findViewById<DynamicToolbar>(R.id.bottom_toolbar).menu.findItem(R.id.video_snapshot_action_button)
                // Shown and enabled together, which the class comment ties to the stream playing.
                await { snapshot.isVisible && snapshot.isEnabled }

                activity.findViewById<DynamicToolbar>(R.id.bottom_toolbar).menu.performIdentifierAction(R.id.video_snapshot_action_button, 0)

                val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
                // The notification is the last step, so once it exists the insert is already
                // recorded.
                await { notifications.allNotifications.isNotEmpty() }
                // single fails if the image was inserted into the primary external images
                // collection twice or not at all.
                val saved = shadowOf(app.contentResolver).insertStatements
                    .single { it.uri == MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) }.contentValues
                val name = saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
                // Entrance is the name of PinnedHttpsServer.camera().
                assertTrue(name, name.startsWith("Entrance") && name.endsWith(".png"))
                assertEquals("image/png", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE))
                // Exactly one notification: the snapshot must not be announced twice.
                assertEquals(1, notifications.allNotifications.size)
            } finally {
                // Teardown order: the activity stops before its surface is released. Then the
                // codec shadows are cleared so later tests start with no decoder registered.
                controller.pause().stop().destroy()
                surface.release()
                ShadowMediaCodec.clearCodecs()
                ShadowMediaCodecList.reset()
            }
        }
    }

    /**
     * Polls for up to ten seconds. Each round advances the main looper 20 ms and sleeps 10 ms so
     * decoding and saving threads can post back; the final assertion fails on timeout.
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}
