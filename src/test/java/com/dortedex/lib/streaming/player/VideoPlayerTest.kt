package com.dortedex.lib.streaming.player

import android.graphics.SurfaceTexture
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.TestStreams
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.streaming.ui.VideoView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec

/**
 * The player on a stream served from this machine, through the stand-in of the native client and
 * Robolectric's MediaCodec (a decoder that passes its input through).
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private lateinit var server: HttpServer
    private lateinit var videoView: VideoView
    private lateinit var player: VideoPlayer
    private val states = mutableListOf<VideoPlayerState>()
    private val errors = mutableListOf<VideoPlayerError>()

    @Before
    fun setUp() {
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
        videoView = VideoView(ApplicationProvider.getApplicationContext())
        // What the window does once the view is drawn: hand it a surface texture.
        videoView.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        player = VideoPlayer(videoView)
        player.addStateChangedListener { states.add(it) }
        player.addErrorListener { errors.add(it) }
    }

    @After
    fun tearDown() {
        player.cleanUp()
        server.stop(0)
        ShadowMediaCodec.clearCodecs()
    }

    private fun request(url: String) = StreamRequest.Builder()
        .url(url)
        .streamingMethod(StreamingMethod.HTTP)
        .streamAuthenticationMethod(StreamAuthenticationMethod.BASIC)
        .resolution(Resolution(320, 240))
        .renderTimeoutInMillis(5000)
        .build()

    private fun waitFor(timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startedStreamReachesPlayingAndStops() {
        server = TestStreams.serve(TestStreams.matroska(frames = 250))
        player.startStreamAsync(request(TestStreams.url(server)))

        waitFor { player.state == VideoPlayerState.PLAYING && player.currentTimestampMillis > 0 }
        assertEquals(VideoPlayerState.PLAYING, player.getState())
        assertEquals(listOf(VideoPlayerState.STARTING, VideoPlayerState.PLAYING), states.take(2))

        player.stopStreamAsync()
        waitFor { player.state == VideoPlayerState.STOPPED }
        assertEquals(VideoPlayerState.STOPPED, player.state)
        assertEquals(VideoPlayer.StreamStopReason.STOPPED, player.streamStopReason)
        assertTrue(errors.isEmpty())
    }
}
