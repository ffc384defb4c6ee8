/*
 * Declares the DateTime custom scalar mapped to kotlin.Any, the type used for lastSeen.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.CustomScalarType

class DateTime {
    companion object {
        val type: CustomScalarType = CustomScalarType("DateTime", "kotlin.Any")
    }
}
