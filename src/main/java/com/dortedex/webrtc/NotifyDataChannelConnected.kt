/*
 * Publishes the Connected state, then reports success to onCloseTraceSignalingConnect.
 */
package com.dortedex.webrtc

internal suspend fun WebRtcConnection.notifyDataChannelConnected() {
    _state.emit(Connection.State.Connected)
    onCloseTraceSignalingConnect.invoke(true)
}
