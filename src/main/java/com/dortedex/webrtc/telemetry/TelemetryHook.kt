/*
 * Declares telemetry callbacks for data channel creation and signaling traces, each with an empty
 * default body, so implementers override only what they need.
 */
package com.dortedex.webrtc.telemetry

interface TelemetryHook {

    fun logDataChannelCreationInfo(dataChannelCreationInfo: DataChannelCreationInfo) {}

    /**
     * The default body never invokes block, so work placed in it runs only when a hook overrides
     * this method.
     */
    fun addToTraceSend(traceName: String, traceparent: String, block: () -> Boolean) {}
    fun openTrace(traceName: String, block: (String, (Boolean) -> Unit) -> Unit) {}
    fun traceSignalingReceived(messageName: String, traceparent: String?) {}
    fun traceSignalingError(messageName: String, code: String, reason: String, traceparent: String?) {}
    fun traceSignalingException(messageName: String, exceptionMessage: String, traceparent: String?) {}
    fun traceSignalingParseFailed(exceptionMessage: String, traceparent: String?) {}
    fun traceSignalingSocketFailure(exceptionMessage: String, traceparent: String?) {}
}
