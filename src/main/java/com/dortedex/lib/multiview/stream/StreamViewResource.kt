package com.dortedex.lib.multiview.stream

import android.graphics.Bitmap
import android.widget.ImageView
import com.dortedex.lib.multiview.ViewItemResource
import com.dortedex.lib.streaming.player.VideoPlayerError

/**
 * What a stream tile needs from the app: its configuration, stream requests, snapshots, scrub
 * frames and what to do on errors. The optional members do nothing unless overridden.
 */
interface StreamViewResource : ViewItemResource {
    val streamViewConfig: StreamViewConfig

    /** Answers through the listener, at once or later. */
    fun getStreamRequest(streamRequestListener: StreamRequestListener)

    fun cancelRequests()

    fun getStreamViewAction(error: VideoPlayerError): StreamViewAction

    /** Puts a snapshot into the view and tells the listener. */
    fun requestSnapshot(snapshotView: ImageView, snapshotRequestListener: SnapshotRequestListener) {}

    /** The last frame of the stream, when the tile stops. */
    fun capturedSnapshot(lastFrame: Bitmap) {}

    /** Renders the recorded frame at the time into the view. */
    fun requestScrubFrame(timeStamp: Long, scrubView: ImageView) {}

    fun activate() {}

    fun deactivate() {}

    /** An icon to show in the state instead of the tile's own, or null. */
    fun getDrawableResourceFor(streamViewState: StreamViewState): Int? = null
}
