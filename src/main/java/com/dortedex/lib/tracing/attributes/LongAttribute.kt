/*
 * Wraps a Long so it can be used as a span attribute value.
 */
package com.dortedex.lib.tracing.attributes

@JvmInline
value class LongAttribute(val value: Long) : SpanAttributeValue
