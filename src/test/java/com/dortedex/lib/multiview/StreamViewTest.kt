/*
 * Inflates a StreamView from the stream layout, hands its video view a surface and gives it
 * colours. A live resource that refuses with UNAUTHORIZED must make the tile show the
 * invalid-credentials text with its status icon and layout visible. The other two tests drive
 * StreamViewPlaybackStateMachine directly, where each assignment of streamViewPlaybackEvents is
 * what the machine reacts to. The order of setting the state and assigning events therefore
 * matters. One test checks which recording is queued after switching, the other that nothing to
 * play at the center or after it gives READY_NOTHING_TO_PLAY.
 */
package com.dortedex.lib.multiview

import android.app.Activity
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent.PlaybackEventState
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.multiview.playback.StreamViewPlaybackState
import com.dortedex.lib.multiview.playback.StreamViewPlaybackStateMachine
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewState
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A live tile of the multiview grid: it asks its resource for a stream and shows why when the
 * resource can not give one.
 */
@RunWith(RobolectricTestRunner::class)
class StreamViewTest {
    /**
     * Built fresh before each test and deconfigured after it.
     */
    private lateinit var streamView: StreamView

    /** A live camera of the grid whose stream the app refuses for a reason. */
    private inner class LiveCamera(private val refusal: StreamRequestStatus) : StreamViewResource {
        override val viewItemInfo: ViewItemInfo = object : ViewItemInfo {
            override val id = 1L
            override val name = "Entrance"
            override val viewItemType = ViewItemType.STREAM.ordinal
        }
        override val streamViewConfig = StreamViewConfig(emptySet(), StreamViewStreamType.LIVE)

        override fun getStreamRequest(streamRequestListener: StreamRequestListener) {
            // Refuses inside the call itself, before any stream could start.
            streamRequestListener.onStreamRequestError(refusal)
        }

        override fun cancelRequests() {}

        override fun getStreamViewAction(error: VideoPlayerError) = StreamViewAction.DEFAULT
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        // With attachToRoot false, inflate returns the StreamView itself, as the cast needs,
        // rather than the parent; it is then added to the parent by hand.
        streamView = LayoutInflater.from(activity).inflate(R.layout.stream, parent, false) as StreamView
        parent.addView(streamView)
        // Hands the video view a 320x240 surface directly instead of waiting for one to be
        // created.
        streamView.findViewById<VideoView>(R.id.video).onSurfaceTextureAvailable(SurfaceTexture(0), 320, 240)
        streamView.init(StreamViewColors(Color.BLACK, Color.LTGRAY, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, 0.5f))
    }

    @After
    fun tearDown() {
        streamView.deConfigure()
    }

    @Test
    fun refusedStreamShowsWhy() {
        streamView.configure(LiveCamera(StreamRequestStatus.UNAUTHORIZED))
        streamView.activate()

        // The status is read only after 200 ms of main-looper time, so effects of the refusal that
        // are posted rather than applied inline are included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

        assertEquals(streamView.resources.getString(R.string.error_invalid_credentials),
            streamView.findViewById<TextView>(R.id.status_text).text.toString())
        assertEquals(View.VISIBLE, streamView.findViewById<View>(R.id.status_icon).visibility)
        assertEquals(View.VISIBLE, streamView.findViewById<View>(R.id.status_layout).visibility)
    }

    /** The state machine of a playback tile, as configure builds it. */
    private fun playbackStateMachine() = StreamViewPlaybackStateMachine("Entrance", null,
        object : StreamViewPlaybackStateMachine.StreamViewStateMachineListener {
            // The callbacks do nothing; the tests read the machine's own fields instead.
            override fun onRequestStreamStart(streamRequest: StreamRequest) {}
            override fun onRequestNewEvents() {}
            override fun onSetNewPlaybackStartTime(newStartTime: Long) {}
        }, VideoPlayerState.STOPPED, StreamViewPlaybackEvents("Entrance"), StreamViewState.SCRUBBING_PLACEHOLDER)

    /**
     * A small HTTP request with basic authentication at 320x240; only its identity matters, since
     * the test compares with assertSame.
     */
    private fun recording(url: String) = StreamRequest.Builder().url(url).streamingMethod(StreamingMethod.HTTP)
        .streamAuthenticationMethod(StreamAuthenticationMethod.BASIC).resolution(Resolution(320, 240))
        .renderTimeoutInMillis(5000).build()

    /**
     * Only the center and next playable events are given; the other events keep their defaults.
     */
    private fun events(center: StreamViewPlaybackEvent, next: StreamViewPlaybackEvent) =
        StreamViewPlaybackEvents("Entrance", centerTimeEvent = center, nextPlayableEvent = next)

    @Test
    fun afterSwitchingToTheNextRecordingTheOneAfterItIsQueued() {
        val machine = playbackStateMachine()
        val first = recording("http://cam/first")
        val second = recording("http://cam/second")
        machine.streamViewPlaybackEvents = events(StreamViewPlaybackEvent(null, PlaybackEventState.NOTHING_TO_PLAY),
            StreamViewPlaybackEvent(first, PlaybackEventState.HAS_REQUEST))
        // The state is set between the two assignments, so the second set of events is seen while
        // SWITCHING.
        machine.streamViewState = StreamViewState.SWITCHING

        // The new events find the first recording at the center and the second one after it.
        machine.streamViewPlaybackEvents = events(StreamViewPlaybackEvent(first, PlaybackEventState.HAS_REQUEST),
            StreamViewPlaybackEvent(second, PlaybackEventState.HAS_REQUEST))

        // The queued request must be the very object of the second recording.
        assertSame(second, machine.enqueuedRequest)
    }

    @Test
    fun noRecordingAtOrAfterTheCenterIsNothingToPlay() {
        val machine = playbackStateMachine()

        // With no request at the center or after it, both events are NOTHING_TO_PLAY.
        machine.streamViewPlaybackEvents = events(StreamViewPlaybackEvent(null, PlaybackEventState.NOTHING_TO_PLAY),
            StreamViewPlaybackEvent(null, PlaybackEventState.NOTHING_TO_PLAY))

        assertEquals(StreamViewPlaybackState.READY_NOTHING_TO_PLAY, machine.streamViewPlaybackState)
    }
}
