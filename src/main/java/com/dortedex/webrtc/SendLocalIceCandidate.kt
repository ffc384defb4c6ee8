/*
 * Sends a local ICE candidate through signaling unless the connection is closing, and logs both
 * skipped and failed sends.
 */
package com.dortedex.webrtc

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.signaling.Signaling
import org.webrtc.IceCandidate

internal suspend fun WebRtcConnection.sendLocalIceCandidate(signaling: Signaling, candidate: IceCandidate) {
    // Reads isClosing under peerConnectionLock; the lock is released before the suspending send
    // runs.
    val shouldSend = synchronized(peerConnectionLock) { !isClosing }
    if (!shouldSend) {
        AxisLog.d("WebRTC - WebRtcConnection", "Ignoring local ICE candidate because connection is closing")
    } else if (!signaling.sendLocalIceCandidate(candidate)) {
        AxisLog.w("WebRTC - WebRtcConnection", "Failed to send local ICE candidate")
    }
}
