/*
 * Declares the tracing contract. Spans are created directly or from a traceparent header and are
 * identified by the returned SpanId. They take attributes and events, and they finish by being
 * ended, cancelled or failed. Persistent attributes and global span events are managed without a
 * SpanId, apart from any single span. Configuration supplies the environment, collector URL,
 * logger factory and owner details.
 */
package com.dortedex.lib.tracing

import com.dortedex.lib.log.logger.Logger
import com.dortedex.lib.tracing.attributes.SpanAttribute
import kotlin.reflect.KClass

/**
 * Facilitates the management of tracing spans and traces. Grouping
 * spans into traces and attaching attributes to spans is managed with the [TracingRepository].
 */
interface TracingRepository {

    /**
     * Adds one or more [SpanAttribute] instances to a span.
     *
     * @param spanId the identifier for the span to which the attribute(s) should be added.
     * @param attributes the set of [SpanAttribute] instances to be added to the span.
     */
    fun addAttributes(spanId: SpanId, attributes: Set<SpanAttribute>)

    /**
     * Adds a [SpanEvent] to a span.
     *
     * @param spanId the identifier of the span to add the event to.
     * @param event the span event.
     */
    fun addSpanEvent(spanId: SpanId, event: SpanEvent)

    /**
     * Unlike addSpanEvent, this takes no SpanId, so the event is not aimed at one given span.
     */
    fun addGlobalSpanEvent(event: SpanEvent)

    /**
     * Adds one or more persistent [SpanAttribute] instances.
     *
     * @param attributes a set of span attributes.
     */
    fun addPersistentAttributes(attributes: Set<SpanAttribute>)

    /**
     * Removes persistent attributes.
     *
     * @param attributes a set of span attributes to be removed.
     */
    fun removePersistentAttributes(attributes: Set<SpanAttribute>)

    /**
     * Removes persistent [SpanAttribute] instances of the given types.
     *
     * @param attributeTypes the attribute types whose instances should be removed.
     */
    fun <Attribute : SpanAttribute> removePersistentAttributeTypes(
        attributeTypes: Set<KClass<Attribute>>
    )

    /**
     * Creates a span with the given [name] and returns its [SpanId].
     *
     * @param name The name of the span
     */
    fun createSpan(spanId: SpanId? = null, name: String): SpanId

    /**
     * Creates a span from the given [traceparentHeader] and [name].
     *
     * @param name The name of the span.
     */
    fun createSpanFromHeader(
        traceparentHeader: TraceparentHeader,
        name: String
    ): SpanId

    /**
     * Ending, cancelling and failing are the alternative ways to finish a span, each keyed by its
     * SpanId.
     */
    fun endSpan(spanId: SpanId)

    fun cancelSpan(spanId: SpanId)

    /**
     * @param reason The textual representation of the reason why a span was failed. (ex. Exceptions name)
     */
    fun setSpanFailed(spanId: SpanId, reason: String)

    /**
     * Only environment has a default, Production, so every other member must be supplied.
     */
    interface Configuration {
        val environment: Environment get() = Environment.Production
        val collectorUrl: String
        // A function rather than a Logger, so the logger is obtained each time it is invoked.
        val logger: () -> Logger
        val owner: Owner

        interface Owner {
            /** Name of the team that owns the mobile client. */
            val teamName: String
            /** Name of the service this mobile client communicates with. */
            val serviceName: String
            /** Name of the owner of the mobile client. */
            val ownerName: String
        }

        // Production and Staging are the two values declared here, as data objects.
        sealed interface Environment {
            data object Production : Environment
            data object Staging : Environment
        }
    }
}
