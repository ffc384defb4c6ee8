/*
 * A serializable trace identifier, kept distinct from SpanId by its type.
 */
package com.dortedex.lib.tracing

import kotlinx.serialization.Serializable

@Serializable
data class TraceId(
    val value: String
)
