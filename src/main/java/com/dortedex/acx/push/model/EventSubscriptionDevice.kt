/*
 * Holds one device's push token, platform and application; toString prints only the token's first
 * 20 characters, then a redacted marker.
 */
package com.dortedex.acx.push.model

data class EventSubscriptionDevice(
    val deviceToken: String,
    val platform: String,
    val application: String,
) {
    override fun toString(): String {
        return "EventSubscriptionDevice(" +
            "deviceToken=${deviceToken.take(20)}...<redacted>, " +
            "platform=$platform, " +
            "application=$application)"
    }
}
