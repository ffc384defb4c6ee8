/*
 * Callbacks that report playback time, playback state and the next and previous jump states.
 */
package com.dortedex.lib.multiview.playback

interface MultiviewPlaybackStateListener {

    fun onPlaybackTimeChanged(time: Long, animate: Boolean)

    fun onPlaybackStateChanged(state: PlaybackState)

    fun onJumpStatesChanged(jumpToNextState: JumpState? = null, jumpToPreviousState: JumpState? = null)

}
