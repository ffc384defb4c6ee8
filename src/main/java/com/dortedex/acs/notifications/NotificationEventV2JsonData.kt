/*
 * Maps a notification event to and from JSON with lowercase keys, and reads the trigger's type and
 * subtype out of the optional nested trigger info.
 */
package com.dortedex.acs.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only serverId has no default, so decoding fails when "serverid" is missing.
 */
@Serializable
data class NotificationEventV2JsonData(
    @SerialName("notificationmessage") val notificationMessage: String? = null,
    val cameras: List<IdV2> = emptyList(),
    @SerialName("triggerinfojson") val triggerInfoJson: TriggerInfoJson? = null,
    @SerialName("deviceid") val deviceId: String? = null,
    @SerialName("serverid") val serverId: String,
    @SerialName("callid") val callId: String? = null
) {
    /**
     * Both getters return null when no trigger info was sent.
     */
    val triggerType: String? get() = triggerInfoJson?.triggerType
    val subType: String? get() = triggerInfoJson?.subType
}

/**
 * A camera reference in a version-2 push payload, e.g. {"id":"cam-1"}.
 */
@Serializable
data class IdV2(
    val id: String
)
