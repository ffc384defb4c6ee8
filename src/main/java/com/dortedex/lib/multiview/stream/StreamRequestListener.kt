package com.dortedex.lib.multiview.stream

import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.streaming.StreamRequest

/**
 * Receives the answer of a StreamViewResource to a stream request; playback resources also report
 * here the events found around the timeline's center.
 */
interface StreamRequestListener {
    fun onStreamRequestSuccess(streamRequest: StreamRequest)
    fun onStreamRequestError(streamRequestStatus: StreamRequestStatus)
    fun onStreamViewCenterTimeEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {}
    fun onStreamViewNextPlayableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {}
    fun onStreamViewNextJumpableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {}
    fun onStreamViewPreviousJumpableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {}
}

/** Receives the answer of a StreamViewResource to a snapshot request. */
interface SnapshotRequestListener {
    fun onSnapshotRequestSuccess()
    fun onSnapshotRequestError(snapshotRequestError: SnapshotRequestError)
}
