/*
 * Declares the GraphQL EventSubscription interface type, which PushEventSubscription lists as
 * implemented.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.InterfaceType

class EventSubscription {
  companion object {
    val type: InterfaceType = InterfaceType.Builder("EventSubscription").build()
  }
}
