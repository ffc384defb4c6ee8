/*
 * Maps a signaling error code string to a Connection error state, emits it, then reports failure
 * to the trace callback.
 */
package com.dortedex.webrtc

import com.dortedex.webrtc.signaling.SignalingListener

internal suspend fun WebRtcConnection.emitErrorState(errorCode: String) {
    val stateError = when (errorCode) {
        SignalingListener.ErrorCode.UNAUTHORIZED.code -> Connection.State.Error(Connection.StateError.Unauthorized, null)
        // These three codes share the Disconnected error, and unrecognized codes fall to
        // Undefined.
        SignalingListener.ErrorCode.DISCONNECTED.code,
        SignalingListener.ErrorCode.ON_MESSAGE_ERROR.code,
        SignalingListener.ErrorCode.ON_FAILURE_ERROR.code,
        -> Connection.State.Error(Connection.StateError.Disconnected, null)
        else -> Connection.State.Error(Connection.StateError.Undefined, null)
    }
    _state.emit(stateError)
    // Runs after the state is emitted and passes false, where the Connected path passes true.
    onCloseTraceSignalingConnect(false)
}
