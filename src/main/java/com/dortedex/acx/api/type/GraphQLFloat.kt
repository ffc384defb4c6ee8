/*
 * Maps the GraphQL Float scalar onto Kotlin's Double for the generated code.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
  companion object {
    val type: CustomScalarType = CustomScalarType("Float", "kotlin.Double")
  }
}
