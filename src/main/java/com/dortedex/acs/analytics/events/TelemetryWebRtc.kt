/*
 * Feeds WebRTC telemetry into two sinks: data channel creation outcomes go to analytics as
 * REMOTE_ACCESS INFO events, and signaling activity becomes tracing spans in the injected
 * TracingRepository. Every span method follows the same order: create the span, optionally mark it
 * failed, then end it. A span is linked to a parent when a traceparent string is given. Received
 * and sent signaling spans are told apart only by their name prefix.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.tracing.SpanId
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.webrtc.telemetry.DataChannelCreationInfo
import com.dortedex.webrtc.telemetry.TelemetryHook

class TelemetryWebRtc(val tracingRepository: TracingRepository) : TelemetryHook {
    private enum class ACSEvent : Event {
        DATA_CHANNEL_CREATION
        ;

        override val analyticsId: String = validEventId()
    }

    companion object {
        private const val RECEIVED_PREFIX = "Received"
        private const val SENT_PREFIX = "Sent"
    }

    override fun logDataChannelCreationInfo(dataChannelCreationInfo: DataChannelCreationInfo) {
        val bundle = Bundle()
        bundle.putString(
            CoreParam.STATUS,
            if (dataChannelCreationInfo.isSuccess) CoreParamValue.SUCCESS else CoreParamValue.ERROR,
        )
        // The reason is added only on failure, so a successful creation logs just the status
        // value.
        if (!dataChannelCreationInfo.isSuccess) {
            bundle.putString(CoreParam.REASON, dataChannelCreationInfo.errorReason)
        }
        DataAnalyticsManager.getInstance().logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.DATA_CHANNEL_CREATION,
            bundle,
            EventType.INFO,
        )
    }

    /**
     * Unlike the other received-message methods, this one catches an AssertionError thrown while
     * recording, so that error does not reach the caller.
     */
    override fun traceSignalingSocketFailure(exceptionMessage: String, traceparent: String?) {
        try {
            // A null traceparent is passed through as a null parent SpanId.
            val root = tracingRepository.createSpan(
                traceparent?.let { SpanId(it) },
                "Signaling socket failure",
            )
            tracingRepository.setSpanFailed(root, exceptionMessage)
            tracingRepository.endSpan(root)
        } catch (_: AssertionError) {
            // Recording failed, ignore
        }
    }

    override fun traceSignalingParseFailed(exceptionMessage: String, traceparent: String?) {
        val span = tracingRepository.createSpan(
            traceparent?.let { SpanId(it) },
            "$RECEIVED_PREFIX: Parse failed",
        )
        tracingRepository.setSpanFailed(span, exceptionMessage)
        tracingRepository.endSpan(span)
    }

    override fun traceSignalingException(messageName: String, exceptionMessage: String, traceparent: String?) {
        val span = tracingRepository.createSpan(
            traceparent?.let { SpanId(it) },
            "$RECEIVED_PREFIX: $messageName",
        )
        tracingRepository.setSpanFailed(span, exceptionMessage)
        tracingRepository.endSpan(span)
    }

    /**
     * The failure text joins code and reason: messageName "answer", code "400" and reason "bad"
     * give a span "Received: answer" marked failed with "400: bad".
     */
    override fun traceSignalingError(messageName: String, code: String, reason: String, traceparent: String?) {
        val span = tracingRepository.createSpan(
            traceparent?.let { SpanId(it) },
            "$RECEIVED_PREFIX: $messageName",
        )
        tracingRepository.setSpanFailed(span, "$code: $reason")
        tracingRepository.endSpan(span)
    }

    /**
     * A successful receipt, so the span is ended without any failure mark.
     */
    override fun traceSignalingReceived(messageName: String, traceparent: String?) {
        val span = tracingRepository.createSpan(
            traceparent?.let { SpanId(it) },
            "$RECEIVED_PREFIX: $messageName",
        )
        tracingRepository.endSpan(span)
    }

    /**
     * Creates a span with no parent and hands its id string plus a completion callback to block.
     * The span stays open until block invokes that callback; passing false marks it "Failed"
     * before it ends.
     */
    override fun openTrace(traceName: String, block: (String, (Boolean) -> Unit) -> Unit) {
        val span = tracingRepository.createSpan(name = traceName)
        block(span.value) { success ->
            try {
                if (!success) {
                    tracingRepository.setSpanFailed(span, "Failed")
                }
                tracingRepository.endSpan(span)
            } catch (_: AssertionError) {
                // Recording failed, ignore
            }
        }
    }

    /**
     * Here the traceparent is required. The block runs synchronously between span creation and
     * end, so the span covers exactly that work, and a false return marks it failed.
     */
    override fun addToTraceSend(traceName: String, traceparent: String, block: () -> Boolean) {
        val span = tracingRepository.createSpan(SpanId(traceparent), "$SENT_PREFIX: $traceName")
        if (!block()) {
            tracingRepository.setSpanFailed(span, "Failed")
        }
        tracingRepository.endSpan(span)
    }
}
