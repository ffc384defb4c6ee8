/*
 * Wraps a Double so it can be used as a span attribute value.
 */
package com.dortedex.lib.tracing.attributes

@JvmInline
value class DoubleAttribute(val value: Double) : SpanAttributeValue
