package com.dortedex.lib.multiview

import android.app.Activity
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.ui.VideoView
import org.junit.After
import org.junit.Assert.assertEquals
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
            streamRequestListener.onStreamRequestError(refusal)
        }

        override fun cancelRequests() {}

        override fun getStreamViewAction(error: VideoPlayerError) = StreamViewAction.DEFAULT
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        streamView = LayoutInflater.from(activity).inflate(R.layout.stream, parent, false) as StreamView
        parent.addView(streamView)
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

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))

        assertEquals(streamView.resources.getString(R.string.error_invalid_credentials),
            streamView.findViewById<TextView>(R.id.status_text).text.toString())
        assertEquals(View.VISIBLE, streamView.findViewById<View>(R.id.status_icon).visibility)
        assertEquals(View.VISIBLE, streamView.findViewById<View>(R.id.status_layout).visibility)
    }
}
