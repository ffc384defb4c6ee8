/*
 * Routes a remote media track to the video flow or the audio flow by its runtime type.
 */
package com.dortedex.webrtc

import com.dortedex.lib.log.AxisLog
import org.webrtc.AudioTrack
import org.webrtc.MediaStreamTrack
import org.webrtc.VideoTrack

internal suspend fun WebRtcConnection.emitMediaTrack(track: MediaStreamTrack) {
    // Any other track kind is only logged and never emitted.
    when (track) {
        is VideoTrack -> _videoTrack.emit(track)
        is AudioTrack -> _audioTrack.emit(track)
        else -> AxisLog.d("WebRTC - WebRtcConnection", "Ignoring unsupported media track kind: ${track.kind()}")
    }
}
