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
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The player on a stream served from this machine, through the stand-in of the native client and
 * Robolectric's MediaCodec (a decoder that passes its input through).
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private lateinit var server: HttpServer
    private lateinit var videoView: VideoView
    private lateinit var player: VideoPlayer
    private lateinit var surfaceTexture: SurfaceTexture
    private val states = mutableListOf<VideoPlayerState>()
    private val errors = mutableListOf<VideoPlayerError>()

    @Before
    fun setUp() {
        // The device's decoder: one H.264 decoder that passes its input through.
        TestStreams.addPassThroughDecoder()
        videoView = VideoView(ApplicationProvider.getApplicationContext())
        // What the window does once the view is drawn: hand it a surface texture.
        surfaceTexture = SurfaceTexture(0)
        videoView.onSurfaceTextureAvailable(surfaceTexture, 320, 240)
        player = VideoPlayer(videoView)
        player.addStateChangedListener { states.add(it) }
        player.addErrorListener { errors.add(it) }
    }

    @After
    fun tearDown() {
        // Each test's stream threads end before the next test starts.
        player.stopStreamAsync()
        waitFor { player.state == VideoPlayerState.STOPPED }
        player.cleanUp()
        videoView.onSurfaceTextureDestroyed(surfaceTexture)
        server.stop(0)
        ShadowMediaCodec.clearCodecs()
        ShadowMediaCodecList.reset()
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

    @Test
    fun streamThatEndsStopsWithEndReachedAndTimesFromTheRecordingsDate() {
        val recorded = 1_700_000_000_000L
        server = TestStreams.serve(TestStreams.matroska(frames = 10, dateUtcMillis = recorded))
        var lastTime = 0L
        player.addTimeChangedListener { lastTime = player.currentTimestampMillis }
        player.startStreamAsync(request(TestStreams.url(server)))

        waitFor { player.state == VideoPlayerState.STOPPED && states.contains(VideoPlayerState.PLAYING) }

        assertEquals("states $states, errors $errors", VideoPlayer.StreamStopReason.END_REACHED, player.streamStopReason)
        // The last frame is 9 * 40 ms into the recording.
        assertTrue("last frame time $lastTime", lastTime in recorded + 359..recorded + 361)
    }

    @Test
    fun refusedCredentialsEndInAnOpeningErrorWithoutPlaying() {
        server = TestStreams.serve(TestStreams.matroska(frames = 10))
        player.startStreamAsync(request(TestStreams.url(server, user = "intruder")))

        waitFor(20000) { player.state == VideoPlayerState.STOPPED && errors.isNotEmpty() }

        assertEquals(listOf(VideoPlayerError.OPENING_STREAM), errors)
        assertEquals(VideoPlayer.StreamStopReason.ERROR, player.streamStopReason)
        assertTrue(VideoPlayerState.PLAYING !in states)
    }

    @Test
    fun videoWithoutADecoderHereIsReportedAsUnsupportedMedia() {
        server = TestStreams.serve(TestStreams.matroska(frames = 10, codecId = "V_MJPEG"))
        player.startStreamAsync(request(TestStreams.url(server)))

        waitFor { player.state == VideoPlayerState.STOPPED && errors.isNotEmpty() }

        assertEquals(listOf(VideoPlayerError.UNSUPPORTED_MEDIA), errors)
        assertEquals(VideoPlayer.StreamStopReason.ERROR, player.streamStopReason)
    }

    @Test
    fun pausedStreamStepsForwardOneFrame() {
        server = TestStreams.serve(TestStreams.matroska(frames = 250))
        player.startStreamAsync(request(TestStreams.url(server)))
        waitFor { player.state == VideoPlayerState.PLAYING && player.currentTimestampMillis >= 200 }

        player.pauseStream()
        waitFor { player.state == VideoPlayerState.PAUSED }
        waitFor(300) { false }
        val pausedAt = player.currentTimestampMillis
        player.nextFrame()
        waitFor { player.currentTimestampMillis != pausedAt }

        assertEquals(VideoPlayerState.PAUSED, player.state)
        // Frames are 40 ms apart; the stream's millisecond ticks may round down by one.
        assertTrue("stepped from $pausedAt to ${player.currentTimestampMillis}",
            player.currentTimestampMillis - pausedAt in 39..41)
    }
}
