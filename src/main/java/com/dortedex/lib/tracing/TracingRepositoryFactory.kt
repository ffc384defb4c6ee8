/*
 * Builds a TracingRepository backed by an OpenTelemetry tracer. createTracingRepository calls
 * buildTracer, which labels the tracer's resource with environment, owner, team and service name
 * from the configuration and attaches span processors, then returns a tracer from a fresh SDK.
 * That tracer and the configuration's logger go to OpenTelemetryTracingRepository.
 */
package com.dortedex.lib.tracing

import com.dortedex.lib.tracing.otel.OpenTelemetryLogger
import com.dortedex.lib.tracing.otel.OpenTelemetryTracingRepository

import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.api.trace.Tracer
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.resources.Resource
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor
import io.opentelemetry.semconv.ServiceAttributes

object TracingRepositoryFactory {
    private const val INSTRUMENTATION_NAME = "com.dortedex.mobileapps.android.tracing"

    /**
     * Each call builds a new tracer provider and SDK, so repeated calls create separate export
     * pipelines.
     */
    fun createTracingRepository(configuration: TracingRepository.Configuration): TracingRepository {
        val tracer = buildTracer(configuration)

        return OpenTelemetryTracingRepository(
            tracer = tracer,
            logger = configuration.logger()
        )
    }

    private fun buildTracer(configuration: TracingRepository.Configuration): Tracer {
        val resourceAttributes: AttributesBuilder = Attributes.builder().apply {
            put(ENVIRONMENT_ATTRIBUTE, configuration.environment.value())
            put(OWNER_ATTRIBUTE, configuration.owner.ownerName)
            put(TEAM_ATTRIBUTE, configuration.owner.teamName)
            put(ServiceAttributes.SERVICE_NAME.key, configuration.owner.serviceName)
        }

        // Starts from the SDK default resource and overlays the custom attributes, so a matching
        // default key such as service.name is replaced.
        val resource = Resource.getDefault().toBuilder()
            .putAll(resourceAttributes.build())
            .build()

        // Spans go both to the local logger and, batched, to the OTLP collector.
        val tracerProvider = SdkTracerProvider.builder()
            .addSpanProcessor(SimpleSpanProcessor.create(OpenTelemetryLogger(configuration.logger())))
            .addSpanProcessor(
                BatchSpanProcessor.builder(
                    OtlpHttpSpanExporter.builder()
                        .setEndpoint(configuration.collectorUrl)
                        .build()
                ).build()
            )
            .setResource(resource)
            .build()

        // The SDK is built without being registered globally, so only the returned tracer uses
        // this provider.
        val openTelemetrySdk = OpenTelemetrySdk.builder().setTracerProvider(tracerProvider).build()

        // The instrumentation scope name identifies spans from this library, separately from the
        // service name.
        return openTelemetrySdk.getTracer(INSTRUMENTATION_NAME)
    }

    /**
     * This when has no else branch, so a new Environment case will not compile until it is mapped
     * here.
     */
    private fun TracingRepository.Configuration.Environment.value(): String =
        when (this) {
            TracingRepository.Configuration.Environment.Production -> PROD_ENVIRONMENT_VALUE
            TracingRepository.Configuration.Environment.Staging -> STAGE_ENVIRONMENT_VALUE
        }

    private const val ENVIRONMENT_ATTRIBUTE = "env"
    private const val OWNER_ATTRIBUTE = "owner"
    private const val TEAM_ATTRIBUTE = "team"
    private const val PROD_ENVIRONMENT_VALUE = "prod"
    private const val STAGE_ENVIRONMENT_VALUE = "stage"
}
