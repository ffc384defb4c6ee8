/*
 * Maps the GraphQL EventType scalar to kotlin.Any, matching the untyped eventTypes list.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.CustomScalarType

class EventType {
  companion object {
    val type: CustomScalarType = CustomScalarType("EventType", "kotlin.Any")
  }
}
