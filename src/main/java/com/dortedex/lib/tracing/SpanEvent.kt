/*
 * A named event for a span, whose attribute set defaults to empty.
 */
package com.dortedex.lib.tracing

import com.dortedex.lib.tracing.attributes.SpanAttribute

data class SpanEvent(
    val name: String,
    val attributes: Set<SpanAttribute> = emptySet()
)
