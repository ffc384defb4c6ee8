/*
 * Holds only a shared Apollo ObjectType naming the GraphQL subscription-creation response type.
 */
package com.dortedex.acx.api.type

import com.apollographql.apollo3.api.ObjectType

class CreatePushEventSubscriptionResponse {
  companion object {
    val type: ObjectType = ObjectType.Builder("CreatePushEventSubscriptionResponse").build()
  }
}
