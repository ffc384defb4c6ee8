/*
 * Names the subscription to delete by its arn, typed as Any.
 */
package com.dortedex.acx.api.type

data class DeleteEventSubscriptionInput(
  val arn: Any,
)
