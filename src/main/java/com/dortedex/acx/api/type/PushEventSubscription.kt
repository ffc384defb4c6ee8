/*
 * Declares the PushEventSubscription object type, recording that it implements the
 * EventSubscription interface type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class PushEventSubscription {
  companion object {
    val type: ObjectType = ObjectType.Builder("PushEventSubscription").interfaces(listOf(EventSubscription.type)).build()
  }
}
