/*
 * Holds only a shared Apollo ObjectType naming the GraphQL subscription-deletion response type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class DeleteEventSubscriptionResponse {
  companion object {
    val type: ObjectType = ObjectType.Builder("DeleteEventSubscriptionResponse").build()
  }
}
