/*
 * A serializable span identifier, kept distinct from TraceId by its type.
 */
package com.dortedex.lib.tracing

import kotlinx.serialization.Serializable

@Serializable
data class SpanId(
    val value: String
)
