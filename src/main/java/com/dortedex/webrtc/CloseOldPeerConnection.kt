/*
 * Closes a replaced peer connection and then disposes it, in that order.
 */
package com.dortedex.webrtc

import org.webrtc.PeerConnection

internal suspend fun closeOldPeerConnection(oldPeerConnection: PeerConnection) {
    oldPeerConnection.close()
    oldPeerConnection.dispose()
}
