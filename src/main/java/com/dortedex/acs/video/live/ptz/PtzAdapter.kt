/*
 * Shows the PTZ control overlay only while the video player is playing, and keeps the overlay's
 * bounds matched to the video view's layout. setActive registers both listeners and then syncs
 * with the player's current state. cleanup unregisters them and hides the overlay.
 */
package com.dortedex.acs.video.live.ptz

import android.view.View
import com.dortedex.lib.ptz.PtzView
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView

class PtzAdapter(
        private val videoPlayer: VideoPlayer,
        private val videoView: VideoView,
        private val ptzView: PtzView) {

    private val videoPlayerStateChangedListener = VideoPlayer.StateChangedListener { state ->
        ptzView.setControlViewActive(isControlViewActive(state))
    }

    /**
     * Only the video view's new bounds are passed on; the old bounds are ignored.
     */
    private val onLayoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        ptzView.resizeControlView(left, top, right, bottom)
    }

    init {
        ptzView.setControlViewActive(false)
    }

    fun setActive() {
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener)
        videoView.addOnLayoutChangeListener(onLayoutChangeListener)

        // Syncing here means the overlay matches the player right away, even if no state change
        // arrives after registration.
        val state = videoPlayer.getState()
        ptzView.setControlViewActive(isControlViewActive(state))
    }

    fun cleanup() {
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener)
        videoView.removeOnLayoutChangeListener(onLayoutChangeListener)

        // Hidden after unregistering, so no later player event can turn it back on.
        ptzView.setControlViewActive(false)
    }

    private fun isControlViewActive(state: VideoPlayerState): Boolean {
        return state == VideoPlayerState.PLAYING
    }
}
