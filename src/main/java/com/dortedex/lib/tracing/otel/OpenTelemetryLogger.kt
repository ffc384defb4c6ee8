/*
 * Acts as an OpenTelemetry span exporter that sends spans nowhere and only writes each finished
 * span's name, trace ID and span ID to the logger at verbose level. Export, flush and shutdown all
 * report success at once, because nothing is buffered or sent.
 */
package com.dortedex.lib.tracing.otel

import com.dortedex.lib.log.logger.Logger
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter

class OpenTelemetryLogger(private val logger: Logger) : SpanExporter {
    override fun export(spans: MutableCollection<SpanData>): CompletableResultCode {
        spans.forEach {
            logger.v("""
        OTEL Request for ${it.name}
        Trace ID: ${it.spanContext.traceId}
        Span ID: ${it.spanContext.spanId}
        """.trimIndent())
        }

        return CompletableResultCode.ofSuccess()
    }

    override fun flush(): CompletableResultCode {
        return CompletableResultCode.ofSuccess()
    }

    override fun shutdown(): CompletableResultCode {
        return CompletableResultCode.ofSuccess()
    }
}
