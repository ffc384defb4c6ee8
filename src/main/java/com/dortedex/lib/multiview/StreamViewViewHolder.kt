/*
 * Binds one StreamView to a RecyclerView row and forwards lifecycle and playback calls straight to
 * it. configure must run before clicks do anything. The overlay's click handler reads the stored
 * resource and passes its view item info, along with the StreamView, to the optional listener. In
 * television UI mode the overlay is made non-clickable.
 */
package com.dortedex.lib.multiview

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
import android.view.View
import android.view.View.OnClickListener
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.multiview.playback.StreamViewPlaybackState
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewResource

internal class StreamViewViewHolder(
    private val streamView: StreamView,
    private val listener: MultiviewAdapter.MultiviewItemClickListener?,
) : RecyclerView.ViewHolder(streamView), OnClickListener {
    /**
     * Set only by configure and null until then, so onClick does nothing before the first
     * configure.
     */
    private var streamViewResource: StreamViewResource? = null
    private val overlay: RelativeLayout

    init {
        // The overlay is found inside the StreamView passed in as itemView, and it takes the
        // clicks for the whole row.
        overlay = itemView.findViewById(R.id.stream_view_overlay)
        overlay.setOnClickListener(this)
    }

    val infoName: String
        get() = streamView.streamInfoName

    /**
     * These getters ask the StreamView on every read and cache nothing.
     */
    val streamViewPlaybackState: StreamViewPlaybackState
        get() = streamView.streamViewPlaybackState

    val streamViewPlaybackEvents: StreamViewPlaybackEvents?
        get() = streamView.streamViewPlaybackEvents

    val playbackStartTime: Long
        get() = streamView.playbackStartTime

    fun configure(streamViewResource: StreamViewResource) {
        this.streamViewResource = streamViewResource
        streamView.configure(streamViewResource)
        (itemView.context.getSystemService(
            Context.UI_MODE_SERVICE
        ) as? UiModeManager)?.let {
            // The as? cast yields null when the service is not a UiModeManager, and the overlay
            // then keeps its current clickability.
            if (it.currentModeType == UI_MODE_TYPE_TELEVISION) {
                AxisLog.d("Running on a TV - disable overlay clickable.")
                overlay.isClickable = false
            }
        }
    }

    fun activate() {
        streamView.activate()
    }

    fun deactivate() {
        streamView.deactivate()
    }

    fun deConfigure() {
        streamView.deConfigure()
    }

    fun start() {
        streamView.start()
    }

    fun stop() {
        streamView.stop()
    }

    fun pausePlayback() {
        streamView.pausePlayback()
    }

    fun requestScrubFrame(timeStamp: Long) {
        streamView.requestScrubFrame(timeStamp)
    }

    fun updatePlaybackMasterTime(time: Long) {
        streamView.updatePlaybackMasterTime(time)
    }

    override fun onClick(view: View) {
        // Nothing is reported when no resource has been configured or no listener was given.
        streamViewResource?.let { streamViewResource ->
            listener?.onItemClicked(
                streamViewResource.viewItemInfo,
                streamView,
            )
        }
    }
}
