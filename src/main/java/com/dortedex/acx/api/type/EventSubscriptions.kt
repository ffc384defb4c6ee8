/*
 * Holds a shared Apollo ObjectType for the schema's EventSubscriptions type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class EventSubscriptions {
  companion object {
    val type: ObjectType = ObjectType.Builder("EventSubscriptions").build()
  }
}
