/*
 * Holds a shared Apollo ObjectType named PushEventSubscriptionDevice, with no declared interfaces.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class PushEventSubscriptionDevice {
  companion object {
    val type: ObjectType = ObjectType.Builder("PushEventSubscriptionDevice").build()
  }
}
