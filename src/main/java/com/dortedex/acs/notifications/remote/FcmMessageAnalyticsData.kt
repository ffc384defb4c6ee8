package com.dortedex.acs.notifications.remote

import com.google.firebase.messaging.RemoteMessage
import kotlinx.serialization.Serializable

/**
 * The delivery facts of one push message that analytics reports: its priority as delivered and as
 * sent, and its time to live in seconds.
 */
@Serializable
data class FcmMessageAnalyticsData(
    val priority: Int,
    val originalPriority: Int,
    val ttl: Int
) {
    constructor(message: RemoteMessage) : this(message.priority, message.originalPriority, message.ttl)
}
