/*
 * Maps the GraphQL Arn scalar to kotlin.Any.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class Arn {
  companion object {
    val type: CustomScalarType = CustomScalarType("Arn", "kotlin.Any")
  }
}
