/*
 * Suspend wrappers around the callback-based PeerConnection methods for setting local and remote
 * descriptions and creating an answer. Each one passes the observer supplied by the shared helper
 * to the matching PeerConnection method, so callers can use them from coroutines.
 */
package com.dortedex.webrtc.extensions

import com.dortedex.webrtc.createAnswerObserver
import com.dortedex.webrtc.setDescriptionObserver
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal suspend fun PeerConnection.setLocalDescription(sessionDescription: SessionDescription) =
    setDescriptionObserver { observer ->
        setLocalDescription(observer, sessionDescription)
    }

internal suspend fun PeerConnection.setRemoteDescription(sessionDescription: SessionDescription) =
    setDescriptionObserver { observer ->
        setRemoteDescription(observer, sessionDescription)
    }

internal suspend fun PeerConnection.createAnswer(mediaConstraints: MediaConstraints) =
    createAnswerObserver { observer ->
        createAnswer(observer, mediaConstraints)
    }
