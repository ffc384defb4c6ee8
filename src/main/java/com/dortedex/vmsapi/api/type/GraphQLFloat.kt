/*
 * Declares the built-in Float scalar, mapped to kotlin.Double.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
    companion object {
        val type: CustomScalarType = CustomScalarType("Float", "kotlin.Double")
    }
}
