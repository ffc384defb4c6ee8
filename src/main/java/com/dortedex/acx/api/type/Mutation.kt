/*
 * Holds a shared Apollo ObjectType for the schema's root Mutation type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class Mutation {
  companion object {
    val type: ObjectType = ObjectType.Builder("Mutation").build()
  }
}
