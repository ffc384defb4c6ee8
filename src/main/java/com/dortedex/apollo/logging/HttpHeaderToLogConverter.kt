/*
 * Cuts a header map down to the correlation and trace headers worth logging, returned as the map's
 * toString form or an empty string when none match.
 */
package com.dortedex.apollo.logging

class HttpHeaderToLogConverter {

    fun getLoggableString(headers: Map<String, Any>): String {
        val attributeHeaders = HashMap<String, Any>(headers)
        // Matching is case-sensitive against these lowercase names.
        attributeHeaders.keys.retainAll(HEADERS_TO_LOG)
        return if (attributeHeaders.isNotEmpty()) attributeHeaders.toString() else EMPTY_STRING
    }

    companion object {
        private const val EMPTY_STRING = ""
        private val HEADERS_TO_LOG =
            setOf("x-axis-correlation-id", "traceparent", "x-apollo-operation-name")
    }
}
