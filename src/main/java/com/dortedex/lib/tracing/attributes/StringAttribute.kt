/*
 * Wraps a String so it can be used as a span attribute value.
 */
package com.dortedex.lib.tracing.attributes

@JvmInline
value class StringAttribute(val value: String) : SpanAttributeValue
