/*
 * Receives state changes and player time, tagged with the reporting stream's name.
 */
package com.dortedex.lib.multiview.playback

interface StreamViewPlaybackListener {

    fun onStateChanged(reporterName: String, newState: StreamViewPlaybackState, streamViewPlaybackEvents: StreamViewPlaybackEvents)
    fun onVideoPlayerTimeChanged(time: Long, reporterName: String)
    /**
     * These callbacks have empty default bodies, so implementers override only what they need.
     */
    fun onNextJumpableEventChanged(reporterName: String) {}
    fun onCenterTimeEventChanged(reporterName: String) {}
    fun onNextPlayableEventChanged(reporterName: String) {}
    fun onPreviousJumpableEventChanged(reporterName: String) {}

}
