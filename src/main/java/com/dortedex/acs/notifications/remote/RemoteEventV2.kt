/*
 * Adapts a version-2 remote notification payload, decoded with kotlinx.serialization, to the
 * RemoteEvent interface. The raw type string is parsed once into a RemoteEventV2Type, which
 * decides both the event category and the door station call state. The other properties are copied
 * or lightly reshaped from the payload.
 */
package com.dortedex.acs.notifications.remote

import com.dortedex.acs.notifications.NotificationEventV2JsonData
import com.dortedex.lib.doorstation.DoorStationCallEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class RemoteEventV2(
    val id: String,
    @SerialName("source") val targetId: String,
    val type: String,
    val time: String,
    val arn: String,
    val data: NotificationEventV2JsonData,
    val traceparent: String,
    @SerialName("unsubscribelink") val unsubscribeLink: String,
) : RemoteEvent {
    /**
     * Not serialized; derived from type on construction. It must stay declared above the
     * properties that read it during initialization, or they would see it unset.
     */
    @Transient
    private val eventV2Type: RemoteEventV2Type = RemoteEventV2Type.from(type)

    override val remoteEventType: RemoteEvent.Type =
        when (eventV2Type) {
            is RemoteEventV2Type.Intercom -> RemoteEvent.Type.IntercomEvent
            else -> RemoteEvent.Type.CustomNotification
        }

    /**
     * Replaces every "T" in the string, not just the date-time separator.
     */
    override val timestamp: String = time.replace("T", " ")

    override val cameraIds: List<String> = data.cameras.map { it.id }

    override val doorstationCallEvent: DoorStationCallEvent =
        getDoorStationCallEvent()

    override val notificationMessage: String? = data.notificationMessage

    override val messageId: String = id

    override val deviceId: String? = data.deviceId

    override val callId: String? = data.callId

    override val triggerType: String? = data.triggerType

    override val subType: String? = data.subType

    /**
     * Starts null and is the only mutable property.
     */
    override var fcmAnalyticsData: FcmMessageAnalyticsData? = null

    /**
     * Non-intercom types and unlisted intercom subtypes both fall through to UNKNOWN.
     */
    fun getDoorStationCallEvent(): DoorStationCallEvent {
        return when (eventV2Type) {
            RemoteEventV2Type.Intercom.Initiated -> {
                DoorStationCallEvent.INITIATED_BY_REMOTE
            }

            RemoteEventV2Type.Intercom.NoAnswer -> {
                DoorStationCallEvent.NO_ANSWER_BY_REMOTE
            }

            RemoteEventV2Type.Intercom.AcceptedByRemote -> {
                DoorStationCallEvent.ACCEPTED_BY_REMOTE
            }

            RemoteEventV2Type.Intercom.Terminated -> {
                DoorStationCallEvent.TERMINATED
            }

            else -> {
                DoorStationCallEvent.UNKNOWN
            }
        }
    }
}
