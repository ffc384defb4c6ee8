/*
 * Mirrors the CapabilityItemId GraphQL enum, which is selected as each capability's non-null id.
 * safeValueOf only matches a raw string exactly, so any other string, including one that differs
 * only in case, yields UNKNOWN__.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.EnumType

enum class CapabilityItemId(val rawValue: String) {
    SecureRemoteAccess("SecureRemoteAccess"),
    SecureRemoteAccessV2("SecureRemoteAccessV2"),
    UNKNOWN__("UNKNOWN__"),
    ;

    companion object {
        val type: EnumType = EnumType("CapabilityItemId", listOf("SecureRemoteAccess", "SecureRemoteAccessV2"))

        // Falls back to UNKNOWN__ for values not known to this client
        fun safeValueOf(rawValue: String): CapabilityItemId =
            values().find { it.rawValue == rawValue } ?: UNKNOWN__

        fun knownValues(): Array<CapabilityItemId> = arrayOf(SecureRemoteAccess, SecureRemoteAccessV2)
    }
}
