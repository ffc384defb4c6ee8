/*
 * Mirrors the ServerType enum, selected as each station's non-null serverType. safeValueOf turns a
 * raw value other than ACS_5 or ACS_PRO into UNKNOWN__ rather than throwing as valueOf would.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.EnumType

enum class ServerType(val rawValue: String) {
    ACS_5("ACS_5"),
    ACS_PRO("ACS_PRO"),
    UNKNOWN__("UNKNOWN__"),
    ;

    companion object {
        val type: EnumType = EnumType("ServerType", listOf("ACS_5", "ACS_PRO"))

        // Falls back to UNKNOWN__ for values not known to this client
        fun safeValueOf(rawValue: String): ServerType =
            values().find { it.rawValue == rawValue } ?: UNKNOWN__

        fun knownValues(): Array<ServerType> = arrayOf(ACS_5, ACS_PRO)
    }
}
