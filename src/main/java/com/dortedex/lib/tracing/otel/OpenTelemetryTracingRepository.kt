/*
 * Tracks OpenTelemetry spans started through the tracing API, keyed by an id made from each span's
 * trace ID and span ID in traceparent form. Spans are created, optionally under a remote parent,
 * then stored in a concurrent map. Every later call looks the span up there, and if it is missing
 * it logs a warning and does nothing. Persistent attributes are copied onto each new span and onto
 * spans already active when they are added. Removing them only affects spans created afterwards.
 */
package com.dortedex.lib.tracing.otel

import com.dortedex.lib.log.logger.Logger
import com.dortedex.lib.tracing.SpanEvent
import com.dortedex.lib.tracing.SpanId
import com.dortedex.lib.tracing.TraceparentHeader
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.lib.tracing.attributes.SpanAttribute
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanContext
import io.opentelemetry.api.trace.SpanKind
import io.opentelemetry.api.trace.StatusCode
import io.opentelemetry.api.trace.TraceFlags
import io.opentelemetry.api.trace.TraceState
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.context.Context
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

internal class OpenTelemetryTracingRepository(
    private val tracer: Tracer,
    private val logger: Logger,
) : TracingRepository {

    /**
     * Holds only spans that were created and not yet ended or cancelled; a missing id turns every
     * per-span operation into a no-op.
     */
    private val activeSpans: MutableMap<SpanId, Span> = ConcurrentHashMap()
    /**
     * A concurrent set, like activeSpans; its contents are applied to every span in createSpan.
     */
    private val persistentAttributes: MutableSet<SpanAttribute> = ConcurrentHashMap.newKeySet()

    override fun createSpanFromHeader(traceparentHeader: TraceparentHeader, name: String): SpanId =
        createSpan(traceparentHeader, name)

    /**
     * The id's string is parsed back into a traceparent header, since toSpanId builds ids from
     * headers, so the new span becomes that span's child; a null id starts a new trace.
     */
    override fun createSpan(spanId: SpanId?, name: String): SpanId =
        createSpan(spanId?.value?.let { TraceparentHeader.from(it) }, name)

    override fun addSpanEvent(spanId: SpanId, event: SpanEvent) {
        val span = getSpan(spanId) ?: return
        val openTelemetryAttributes = event.attributes.toOpenTelemetryAttributes()
        span.addEvent(event.name, openTelemetryAttributes)
    }

    override fun addAttributes(spanId: SpanId, attributes: Set<SpanAttribute>) {
        if (attributes.isEmpty()) {
            return
        }

        val span = getSpan(spanId) ?: return
        val openTelemetryAttributes = attributes.toOpenTelemetryAttributes()
        span.setAllAttributes(openTelemetryAttributes)
    }

    override fun setSpanFailed(spanId: SpanId, reason: String) {
        val span = getSpan(spanId) ?: return
        span.setStatus(StatusCode.ERROR, reason)
    }

    override fun endSpan(spanId: SpanId) {
        val span = getSpan(spanId) ?: return
        // The span is ended before removal, so any later call on this id warns instead of touching
        // a finished span.
        span.end()
        activeSpans.remove(spanId)
    }

    /**
     * Stops tracking without calling end, so the span is never finished and exported.
     */
    override fun cancelSpan(spanId: SpanId) {
        logger.d("Cancelling span with spanId: $spanId")
        activeSpans.remove(spanId)
    }

    override fun addPersistentAttributes(attributes: Set<SpanAttribute>) {
        persistentAttributes.addAll(attributes)
        // Spans that are already active receive the new attributes right away.
        activeSpans.forEach { (spanId, _) ->
            addAttributes(spanId, attributes)
        }
    }

    override fun removePersistentAttributes(attributes: Set<SpanAttribute>) {
        // Spans that already carry these attributes keep them; only spans created later lose them.
        persistentAttributes.removeAll { attributes.contains(it) }
    }

    override fun <Attribute : SpanAttribute> removePersistentAttributeTypes(
        attributeTypes: Set<KClass<Attribute>>
    ) {
        // Drops every persisted attribute that is an instance of any listed class; for example,
        // OrganizationSpanAttribute.Id::class removes an organization id whatever its value.
        persistentAttributes.removeAll { persistedAttribute ->
            attributeTypes.any { attributeType -> persistedAttribute.isInstanceOf(attributeType) }
        }
    }

    override fun addGlobalSpanEvent(event: SpanEvent) {
        activeSpans.forEach { (spanId, _) ->
            addSpanEvent(spanId, event)
        }
    }

    fun getSpan(spanId: SpanId): Span? {
        val span = activeSpans[spanId]
        if (span == null) {
            logger.w("Span with id $spanId not found, will not be able to complete operation")
            return null
        }

        return span
    }

    private fun createSpan(traceparentHeader: TraceparentHeader?, name: String): SpanId {
        // Every span is created with the CLIENT kind.
        val spanBuilder = tracer.spanBuilder(name).setSpanKind(SpanKind.CLIENT)

        if (traceparentHeader != null) {
            // The header's ids become a remote parent marked as sampled with the default trace
            // state, so the new span joins that trace without any local parent span object.
            val traceParent = SpanContext.createFromRemoteParent(
                traceparentHeader.traceId,
                traceparentHeader.spanId,
                TraceFlags.getSampled(),
                TraceState.getDefault(),
            )
            val preExistingSpan = Span.wrap(traceParent)
            spanBuilder.setParent(Context.current().with(preExistingSpan))
        }

        val span = spanBuilder.startSpan()
        // The returned id encodes the new span's own trace and span IDs, which createSpan(spanId,
        // name) later parses to make children.
        val spanId = TraceparentHeader(span.spanContext.traceId, span.spanContext.spanId).toSpanId()
        activeSpans[spanId] = span
        // This must come after registration, because addAttributes finds the span through
        // activeSpans.
        addAttributes(spanId, persistentAttributes)

        return spanId
    }

    private fun TraceparentHeader.toSpanId(): SpanId = SpanId(toString())

    private fun Any.isInstanceOf(type: KClass<*>): Boolean = type.isInstance(this)
}
