/*
 * Carries one subscription's identifiers, event types, registered devices and unsubscribe link.
 */
package com.dortedex.acx.push.model

data class EventSubscriptionResponse(
    val subscriptionArn: String,
    val resourceArn: String,
    val eventTypes: List<String>,
    val devices: List<EventSubscriptionDevice>,
    val unsubscribeLink: String,
)
