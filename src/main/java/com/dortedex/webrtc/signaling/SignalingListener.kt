/*
 * Callback contract through which a Signaling instance reports ICE servers, the remote
 * description, remote ICE candidates, and errors. Every callback receives the originating
 * Signaling.
 */
package com.dortedex.webrtc.signaling

import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

interface SignalingListener {

    /**
     * The codes are plain strings; onError takes a String, not this enum.
     */
    enum class ErrorCode(val code: String) {
        UNAUTHORIZED("2105"),
        DISCONNECTED("DISCONNECTED"),
        ON_MESSAGE_ERROR("onMessageError"),
        ON_FAILURE_ERROR("onFailureError"),
    }

    fun onIceServers(signaling: Signaling, iceServers: List<PeerConnection.IceServer>)
    fun onRemoteSessionDescription(
        signaling: Signaling,
        sessionDescription: SessionDescription
    )
    fun onRemoteIceCandidate(signaling: Signaling, iceCandidate: IceCandidate)
    fun onError(signaling: Signaling, errorCode: String, errorDescription: String)
}
