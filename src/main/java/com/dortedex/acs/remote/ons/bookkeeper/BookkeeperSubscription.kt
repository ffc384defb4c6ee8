/*
 * BookkeeperSubscription holds one ONS subscription in memory and converts to and from the stored
 * OnsSubscription protobuf. from copies a stored record in, and toOnsSubscription rebuilds one
 * through OnsSubscriptionDataStore.createOnsSubscription once the mutable subscriptionArn and
 * unsubscribeLink are set. Equality and hashing ignore those two fields and the raw ARN, and use
 * only fcmToken, resourceArnV2 and eventType.
 */
package com.dortedex.acs.remote.ons.bookkeeper

import com.dortedex.acs.remote.bookkeeper.OnsSubscription
import com.dortedex.model.entity.Arn

internal data class BookkeeperSubscription(
    val fcmToken: String,
    private val resourceArn: String,
    val eventType: String,
    var subscriptionArn: String? = null,
    var unsubscribeLink: String? = null,
) {
    /**
     * The raw resourceArn is parsed once at construction. The private field is used only here, so
     * everything else reads the parsed arn or resourceArnV2.
     */
    val arn = Arn.fromString(resourceArn)

    val resourceArnV2: String = arn.toStringRepresentation()

    /**
     * This throws IllegalStateException if either nullable field is still null. The record it
     * builds stores resourceArnV2, not the raw ARN passed to the constructor.
     */
    fun toOnsSubscription(): OnsSubscription {
        if (subscriptionArn == null) {
            throw IllegalStateException("Subscription ARN not set")
        }
        if (unsubscribeLink == null) {
            throw IllegalStateException("Unsubscribe link not set")
        }
        return OnsSubscriptionDataStore.createOnsSubscription(
            fcmToken = fcmToken,
            resourceArn = resourceArnV2,
            eventType = eventType,
            subscriptionArn = subscriptionArn!!,
            unsubscribeLink = unsubscribeLink!!,
        )
    }

    companion object {
        fun from(subscription: OnsSubscription): BookkeeperSubscription {
            return BookkeeperSubscription(
                fcmToken = subscription.fcmToken,
                resourceArn = subscription.resourceArn,
                eventType = subscription.eventType,
                subscriptionArn = subscription.subscriptionArn,
                unsubscribeLink = subscription.unsubscribeLink
            )
        }
    }

    /**
     * Two instances with the same token, event type and ARN representation are equal even when
     * their subscriptionArn or unsubscribeLink differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BookkeeperSubscription

        if (fcmToken != other.fcmToken) return false
        if (resourceArnV2 != other.resourceArnV2) return false
        if (eventType != other.eventType) return false

        return true
    }

    /**
     * This uses the same three fields as equals, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = fcmToken.hashCode()
        result = 31 * result + resourceArnV2.hashCode()
        result = 31 * result + eventType.hashCode()
        return result
    }

    /**
     * The token is cut to its first 10 characters, and the link prints as <redacted> when set or
     * null otherwise.
     */
    override fun toString(): String {
        val textFcmToken = fcmToken.take(10) + "..."
        val textSubscriptionArn = subscriptionArn
        val redactedUnsubscribeLink = unsubscribeLink?.let { "<redacted>" }
        return "[fcmToken='$textFcmToken', resourceArnV2='$resourceArnV2', eventType='$eventType', subscriptionArn='$textSubscriptionArn', unsubscribeLink='$redactedUnsubscribeLink']"
    }
}
