/*
 * Maps the GraphQL Boolean scalar to kotlin.Boolean.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLBoolean {
  companion object {
    val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
  }
}
