/*
 * Emits an Undefined error state, then passes false to onCloseTraceSignalingConnect.
 */
package com.dortedex.webrtc

internal suspend fun WebRtcConnection.emitUndefinedErrorState() {
    _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
    onCloseTraceSignalingConnect(false)
}
