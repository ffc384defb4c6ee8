/*
 * Maps the ApplicationRole GraphQL enum to Kotlin constants. UNKNOWN__ takes any unrecognized raw
 * value, and it is left out of both the schema value list and knownValues().
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.EnumType

enum class ApplicationRole(val rawValue: String) {
    ADMIN("ADMIN"),
    OPERATOR("OPERATOR"),
    VIEWER("VIEWER"),
    UNKNOWN__("UNKNOWN__"),
    ;

    companion object {
        val type: EnumType = EnumType("ApplicationRole", listOf("ADMIN", "OPERATOR", "VIEWER"))

        // Falls back to UNKNOWN__ for values not known to this client
        fun safeValueOf(rawValue: String): ApplicationRole =
            values().find { it.rawValue == rawValue } ?: UNKNOWN__

        fun knownValues(): Array<ApplicationRole> = arrayOf(ADMIN, OPERATOR, VIEWER)
    }
}
