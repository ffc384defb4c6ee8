/*
 * Records tracing spans for push messages in two phases, receipt (parsing) and display, each
 * linked to the sender's W3C traceparent. The repository set through setTracingRepository is
 * shared state: every public method returns at once while it is null, so it must be set before any
 * trace is recorded. Each call launches its work on the IO dispatcher and returns without waiting.
 * Inside the coroutine a span is created, optionally marked failed and given an exception
 * attribute, and then ended.
 */
package com.dortedex.acs.notifications.remote

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.tracing.SpanEvent
import com.dortedex.lib.tracing.SpanId
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.lib.tracing.attributes.CoreSpanAttribute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tracer for RemoteEvent v2 operations.
 *
 * Creates spans for FCM message parsing and display, using the W3C
 * traceparent field from incoming messages to correlate spans.
 *
 */
object RemoteEventV2Tracer {
    /**
     * Both parse methods use the received name and both display methods use the displayed name, so
     * one message can yield one span of each.
     */
    private const val MESSAGE_RECEIVED_SPAN_NAME = "FCM message received"
    private const val MESSAGE_DISPLAYED_SPAN_NAME = "FCM message displayed"

    /**
     * Length of a valid traceparent string: `{2hex}-{32hex}-{16hex}-{2hex}`.
     */
    const val TRACEPARENT_LENGTH = 55

    /**
     * Null disables tracing; each call reads this once before launching, so a later change does
     * not affect a coroutine already started.
     */
    private var tracingRepository: TracingRepository? = null

    // Validation regex matching W3C traceparent format:
    // version (2 hex) - trace-id (32 hex) - parent-id (16 hex) - flags (2 hex)
    private val TRACEPARENT_REGEX =
        Regex("^[0-9a-f]{2}-[0-9a-f]{32}-[0-9a-f]{16}-[0-9a-f]{2}\$")

    /**
     * Sets the [TracingRepository] used to create spans for tracing.
     */
    fun setTracingRepository(tracingRepository: TracingRepository?) {
        this.tracingRepository = tracingRepository
    }

    /**
     * Traces a successful parse of a RemoteEvent v2 message.
     */
    fun traceParseSuccess(
        traceparent: String,
        type: String,
    ) {
        val tracing = tracingRepository ?: return
        // Each call builds its own scope, so the caller never waits for span creation or ending.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            AxisLog.d("Parsed SRA v2 event with traceparent '$traceparent'")
            // A valid value is exactly 55 characters of lowercase hex and dashes, 2+1+32+1+16+1+2;
            // an invalid one is handed to traceParseFailed, which launches its own coroutine and
            // records a failed span instead.
            if (!traceparent.isValidTraceparent()) {
                traceParseFailed(traceparent, ParseError.InvalidTraceparent(traceparent))
                return@launch
            }

            val spanId =
                tracing.createSpan(
                    SpanId(traceparent),
                    MESSAGE_RECEIVED_SPAN_NAME,
                )
            // The message type is recorded as an event on the span before the span is ended.
            tracing.addSpanEvent(spanId, SpanEvent(type))
            tracing.endSpan(spanId)
        }
    }

    /**
     * Traces a parse failure of a RemoteEvent v2 message.
     */
    fun traceParseFailed(
        traceparent: String,
        error: ParseError,
    ) {
        val tracing = tracingRepository ?: return
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val traceparentIsValid = traceparent.isValidTraceparent()
            // An invalid traceparent is passed as a null parent, and the log below then calls the
            // resulting span id a new traceparent.
            val spanId =
                tracing.createSpan(
                    if (traceparentIsValid) SpanId(traceparent) else null,
                    MESSAGE_RECEIVED_SPAN_NAME,
                )
            AxisLog.d(
                "Failed to parse message as v2 with ${if (traceparentIsValid) "" else "new "}traceparent '${spanId.value}': ${error.reason}",
            )

            tracing.setSpanFailed(spanId, error.reason)

            (error as? ParseError.InvalidJson)?.exception?.message?.let { message ->
                val messageAttribute =
                    CoreSpanAttribute.Exception.Message(message)
                // Only InvalidJson carries an exception; a null exception message adds no
                // attribute.
                tracing.addAttributes(spanId, setOf(messageAttribute))
            }

            // The span is ended last, after its failure status and any attribute have been
            // applied.
            tracing.endSpan(spanId)
        }
    }

    /**
     * Traces a successful display of a RemoteEvent v2 notification.
     */
    fun traceDisplaySuccess(traceparent: String?) {
        // A null traceparent or repository skips tracing entirely; the display span uses the given
        // traceparent as its parent.
        traceparent?.let { parent ->
            tracingRepository?.let { tracing ->
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    AxisLog.d("Displayed SRA v2 event with traceparent '$traceparent'")
                    val spanId =
                        tracing.createSpan(
                            SpanId(parent),
                            MESSAGE_DISPLAYED_SPAN_NAME,
                        )
                    tracing.endSpan(spanId)
                }
            }
        }
    }

    /**
     * Traces a failure to display a RemoteEvent v2 notification.
     */
    fun traceDisplayFailed(
        traceparent: String?,
        error: DisplayError,
    ) {
        traceparent?.let { parent ->
            tracingRepository?.let { tracing ->
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    AxisLog.d("Failed to display SRA v2 notification with traceparent '$traceparent': ${error.reason}")
                    val spanId =
                        tracing.createSpan(
                            SpanId(parent),
                            MESSAGE_DISPLAYED_SPAN_NAME,
                        )
                    // The error reason becomes the failure status, as in traceParseFailed.
                    tracing.setSpanFailed(spanId, error.reason)

                    (error as? DisplayExceptionError)?.exception?.message?.let { message ->
                        val messageAttribute =
                            CoreSpanAttribute.Exception.Message(message)
                        // Only DisplayExceptionError subclasses carry an exception, so other
                        // display errors record the reason alone.
                        tracing.addAttributes(spanId, setOf(messageAttribute))
                    }

                    tracing.endSpan(spanId)
                }
            }
        }
    }

    /**
     * Checks whether a string is a valid W3C traceparent.
     *
     * A valid traceparent matches: `{2 hex chars}-{32 hex chars}-{16 hex chars}-{2 hex chars}`.
     *
     */
    internal fun String?.isValidTraceparent(): Boolean = this != null && matches(TRACEPARENT_REGEX)
}
