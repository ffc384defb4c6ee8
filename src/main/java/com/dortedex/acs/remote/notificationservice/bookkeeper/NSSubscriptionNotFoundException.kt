package com.dortedex.acs.remote.notificationservice.bookkeeper

/**
 * The notification service holds no subscription of this token to the sender: there is nothing
 * left to unsubscribe.
 */
class NSSubscriptionNotFoundException : Exception("Subscription not found")
