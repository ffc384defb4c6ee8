/*
 * Mirrors the Filter GraphQL enum with NONE and ACS_EDGE. Looking up any other raw string gives
 * UNKNOWN__, which knownValues() and the schema value list both leave out.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.EnumType

enum class Filter(val rawValue: String) {
    NONE("NONE"),
    ACS_EDGE("ACS_EDGE"),
    UNKNOWN__("UNKNOWN__"),
    ;

    companion object {
        val type: EnumType = EnumType("Filter", listOf("NONE", "ACS_EDGE"))

        // Falls back to UNKNOWN__ for values not known to this client
        fun safeValueOf(rawValue: String): Filter =
            values().find { it.rawValue == rawValue } ?: UNKNOWN__

        fun knownValues(): Array<Filter> = arrayOf(NONE, ACS_EDGE)
    }
}
