package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Holds a shared Apollo ObjectType for the GraphQL TurnDataUsage type.
 */
class TurnDataUsage {
  companion object {
    val type: ObjectType = ObjectType.Builder("TurnDataUsage").build()
  }
}
