/*
 * Maps the GraphQL DateTime scalar to kotlin.Any, so values stay untyped.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class DateTime {
  companion object {
    val type: CustomScalarType = CustomScalarType("DateTime", "kotlin.Any")
  }
}
