/*
 * Converts the library's span attributes into an OpenTelemetry Attributes object. It picks a
 * string, long, boolean or double key from each value's type, so the exported value keeps its
 * type.
 */
package com.dortedex.lib.tracing.otel

import com.dortedex.lib.tracing.attributes.BooleanAttribute
import com.dortedex.lib.tracing.attributes.DoubleAttribute
import com.dortedex.lib.tracing.attributes.LongAttribute
import com.dortedex.lib.tracing.attributes.SpanAttribute
import com.dortedex.lib.tracing.attributes.StringAttribute
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.common.Attributes

internal fun Collection<SpanAttribute>.toOpenTelemetryAttributes(): Attributes =
    Attributes.builder()
        .apply {
            // For example, a LongAttribute under key "count" is put with a long-typed key "count"
            // holding the same Long.
            forEach { attribute ->
                when (val value = attribute.value) {
                    is StringAttribute -> put(AttributeKey.stringKey(attribute.key), value.value)
                    is LongAttribute -> put(AttributeKey.longKey(attribute.key), value.value)
                    is BooleanAttribute -> put(AttributeKey.booleanKey(attribute.key), value.value)
                    is DoubleAttribute -> put(AttributeKey.doubleKey(attribute.key), value.value)
                }
            }
        }
        .build()
