/*
 * Groups a device token, its push platform, event types and resource to subscribe.
 */
package com.dortedex.acx.api.type

data class CreatePushEventSubscriptionInput(
  val application: String,
  val deviceToken: String,
  val eventTypes: List<Any>,
  val platform: PushPlatform,
  val resourceArn: Any,
)
