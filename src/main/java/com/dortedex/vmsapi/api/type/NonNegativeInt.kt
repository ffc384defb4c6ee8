/*
 * Maps the GraphQL NonNegativeInt scalar to kotlin.Int.
 */
package com.dortedex.vmsapi.api.type

import com.apollographql.apollo3.api.CustomScalarType

class NonNegativeInt {
  companion object {
    val type: CustomScalarType = CustomScalarType("NonNegativeInt", "kotlin.Int")
  }
}
