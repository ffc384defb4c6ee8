/*
 * Puts a Multiview into a Robolectric activity and gives it a MultiviewAdapter fed by a fixed
 * provider of three disabled cameras. It then reads the name text of each child tile. settle runs
 * the main looper in 50 ms steps with short real sleeps, then measures and lays out at 400x800, so
 * children exist to be read. The adapter is given the activity's lifecycleScope and resources. The
 * test then checks that nameFilter ignores case and leaves only the matching tile.
 */
package com.dortedex.lib.multiview

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.streaming.player.VideoPlayerError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The multiview grid as a screen uses it: a provider's items become tiles through the adapter, and
 * the name filter narrows them down.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "port")
class MultiviewTest {

    private class Camera(override val id: Long, override val name: String) : ViewItemInfo {
        /**
         * viewItemType is an Int, so the enum is passed by ordinal.
         */
        override val viewItemType = ViewItemType.STREAM.ordinal
    }

    /** A camera whose stream is disabled, so its tile shows it without playing anything. */
    private class DisabledCamera(override val viewItemInfo: ViewItemInfo) : StreamViewResource {
        override val streamViewConfig = StreamViewConfig(emptySet(), StreamViewStreamType.LIVE)
        /**
         * Answers each request at once with DISABLED and never supplies a stream.
         */
        override fun getStreamRequest(streamRequestListener: StreamRequestListener) =
            streamRequestListener.onStreamRequestError(StreamRequestStatus.DISABLED)
        override fun cancelRequests() {}
        override fun getStreamViewAction(error: VideoPlayerError) = StreamViewAction.DEFAULT
    }

    private class Cameras(names: List<String>) : MultiviewProvider {
        /**
         * The StateFlow already holds the whole list, with ids 1, 2 and 3 in name order, so a
         * collector gets it as soon as it starts.
         */
        override val viewItemResources: StateFlow<List<ViewItemResource>> =
            MutableStateFlow(names.mapIndexed { i, name -> DisabledCamera(Camera(i + 1L, name)) })
    }

    /**
     * Twenty rounds of 50 ms looper time plus 10 ms real sleep let posted and background work
     * finish before measuring.
     */
    private fun settle(multiview: Multiview) {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        multiview.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        multiview.layout(0, 0, 400, 800)
    }

    /**
     * Child order is taken as tile order; each child is cast to StreamView, so any other kind of
     * child throws.
     */
    private fun Multiview.tileNames(): List<String> = (0 until childCount).map {
        (getChildAt(it) as StreamView).findViewById<TextView>(R.id.name).text.toString()
    }

    @Test
    fun providerItemsBecomeTilesAndTheFilterNarrowsThem() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val multiview = Multiview(activity)
        activity.setContentView(multiview)
        val adapter = MultiviewAdapter(Cameras(listOf("Entrance", "Parking", "Lobby")), null,
            activity.lifecycleScope, activity.resources)
        multiview.adapter = adapter
        settle(multiview)

        assertEquals(listOf("Entrance", "Parking", "Lobby"), multiview.tileNames())
        assertEquals(3, multiview.adapterSize)

        // Upper-case PARK still matches Parking.
        multiview.nameFilter("PARK")
        settle(multiview)

        assertEquals(listOf("Parking"), multiview.tileNames())
    }
}
