/*
 * Holds the trace and span ids of a traceparent header. It parses a header string with from and
 * renders one with toString, using fixed version and sampled fields.
 */
package com.dortedex.lib.tracing

data class TraceparentHeader(
    val traceId: String,
    val spanId: String
) {

    companion object {

        private const val TRACEPARENT_VERSION = "00"
        private const val TRACEPARENT_SAMPLED = "01"

        fun from(traceparent: String): TraceparentHeader {
            // Drops the version and its dash, then the last dash and two flag characters. For
            // example, "00-abc-def-01" gives "abc-def", which splits into traceId abc and spanId
            // def.
            val traceParentPayload = traceparent.substring(
                startIndex = TRACEPARENT_VERSION.length + 1,
                endIndex = traceparent.length - 3
            ).split("-")

            return TraceparentHeader(
                traceId = traceParentPayload.first(),
                spanId = traceParentPayload.last()
            )
        }
    }

    override fun toString(): String {
        // Always writes version 00 and flag 01, whatever flags the parsed input had.
        return "$TRACEPARENT_VERSION-$traceId-$spanId-$TRACEPARENT_SAMPLED"
    }
}
