/*
 * Maps each native WebRTC data channel state one to one onto DataChannel.Status.
 */
package com.dortedex.webrtc

internal fun org.webrtc.DataChannel.State.toStatus(): DataChannel.Status {
    // The when is exhaustive, so a new native state stops compilation until it is mapped.
    return when (this) {
        org.webrtc.DataChannel.State.CONNECTING -> DataChannel.Status.CONNECTING
        org.webrtc.DataChannel.State.OPEN -> DataChannel.Status.OPEN
        org.webrtc.DataChannel.State.CLOSING -> DataChannel.Status.CLOSING
        org.webrtc.DataChannel.State.CLOSED -> DataChannel.Status.CLOSED
    }
}
