/*
 * Answers a remote offer. It first checks that the peer connection exists, is not closing and is
 * in the STABLE signaling state. It then sets the remote description, creates an answer that asks
 * for audio and video, applies the answer locally and sends it through signaling. Every step
 * depends on the one before it, so the order must be kept. If any step fails, the function emits
 * an Undefined Error state, invokes onCloseTraceSignalingConnect with false and skips the
 * remaining steps.
 */
package com.dortedex.webrtc

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.extensions.createAnswer
import com.dortedex.webrtc.extensions.setLocalDescription
import com.dortedex.webrtc.extensions.setRemoteDescription
import com.dortedex.webrtc.signaling.Signaling
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal suspend fun WebRtcConnection.onRemoteSessionDescription(
    sessionDescription: SessionDescription,
    signaling: Signaling
) {
    // peerConnection is lateinit; reading it before it is set throws
    val connection = try {
        this.peerConnection
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
    // A missing peer connection and one being torn down are both reported as an error, not
    // silently ignored.
    if (connection == null || isClosing) {
        AxisLog.e(
            "WebRTC - WebRtcConnection",
            "PeerConnection not initialized or already closing"
        )
        _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
        onCloseTraceSignalingConnect.invoke(false)
        return
    }

    val signalingState = connection.signalingState()
    // Only STABLE can accept a new offer. In any other state the description is dropped with a
    // warning, no Error state is emitted and the trace callback is not invoked.
    if (signalingState != PeerConnection.SignalingState.STABLE) {
        AxisLog.w(
            "WebRTC - WebRtcConnection",
            "Ignoring remote session description, peer connection in wrong state: $signalingState"
        )
        return
    }

    AxisLog.d("WebRTC - WebRtcConnection", "onRemoteSessionDescription setRemoteDescription")
    // The return inside onFailure leaves the whole function, so no answer is created after a
    // failed remote description.
    connection.setRemoteDescription(sessionDescription).onFailure { e ->
        AxisLog.e("WebRTC - WebRtcConnection", "Failed to set remote description: ${e.message}")
        _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
        onCloseTraceSignalingConnect.invoke(false)
        return
    }

    AxisLog.d("WebRTC - WebRtcConnection", "onRemoteSessionDescription createAnswer")
    // Mandatory constraints make the answer request both incoming audio and incoming video.
    val mediaConstraints = MediaConstraints().apply {
        mandatory.addAll(
            listOf(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"),
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true")
            )
        )
    }
    val localSessionDescription = connection.createAnswer(mediaConstraints).getOrElse { e ->
        AxisLog.e(
            "WebRTC - WebRtcConnection",
            "Failed to create answer: ${e.message}"
        )
        _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
        onCloseTraceSignalingConnect.invoke(false)
        return
    }

    AxisLog.d("WebRTC - WebRtcConnection", "onRemoteSessionDescription setLocalDescription")
    // The answer is sent to the remote side only after it has been applied locally. If applying it
    // fails, nothing is sent.
    connection.setLocalDescription(localSessionDescription).onSuccess {
        signaling.sendLocalDescription(localSessionDescription)
    }.onFailure { e ->
        AxisLog.e("WebRTC - WebRtcConnection", "Failed to set local description: ${e.message}")
        _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
        onCloseTraceSignalingConnect.invoke(false)
    }
}
