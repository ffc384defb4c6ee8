/*
 * Closed set of value types a span attribute may hold.
 */
package com.dortedex.lib.tracing.attributes

sealed interface SpanAttributeValue
