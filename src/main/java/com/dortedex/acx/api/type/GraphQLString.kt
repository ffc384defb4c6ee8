/*
 * Maps the GraphQL String scalar to kotlin.String.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLString {
  companion object {
    val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
  }
}
