package com.dortedex.acs.notifications

import com.dortedex.acs.notifications.doorstation.DoorStationCallState
import com.dortedex.lib.doorstation.DoorStationCallEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys absent from the JSON decode as null or empty.
 */
@Serializable
data class NotificationEventJsonData(
    @SerialName("NotificationMessage")
    val notificationMessage: String? = null,

    @SerialName("Cameras")
    val cameras: List<Id> = emptyList(),

    @SerialName("CallStateChange")
    private val callStateChange: String? = null,

    @SerialName("TriggerInfo")
    val triggerInfo: String? = null,

    @SerialName("TriggerInfoJson")
    val triggerInfoJson: TriggerInfo? = null,

    @SerialName("DeviceId")
    val deviceId: Id? = null,

    @SerialName("CallId")
    val callId: String? = null,
) {
    companion object {
        private const val TRIGGER_TYPE_STRING = "TriggerType="
        private const val TRIGGER_TYPE_TRAIL_STRING_REMOTE = "\r"
        /**
         * These are the two letters r and n, not a line break, so "TriggerType=Doorrn" gives
         * "Door".
         */
        private const val TRIGGER_TYPE_TRAIL_STRING_LOCAL = "rn"
    }

    val doorStationCallEvent: DoorStationCallEvent
        get() =
            when (callStateChange) {
                // A null or unrecognized state maps to UNKNOWN.
                DoorStationCallState.INITIATED.value -> DoorStationCallEvent.INITIATED_BY_REMOTE
                DoorStationCallState.NO_ANSWER.value -> DoorStationCallEvent.NO_ANSWER_BY_REMOTE
                DoorStationCallState.ACCEPTED_BY_REMOTE.value -> DoorStationCallEvent.ACCEPTED_BY_REMOTE
                DoorStationCallState.TERMINATED.value -> DoorStationCallEvent.TERMINATED
                else -> DoorStationCallEvent.UNKNOWN
            }

    // Uses the structured trigger info if present, otherwise parses the value following
    // "TriggerType=" in the raw trigger text up to its trailing marker.
    val triggerType: String?
        get() =
            when {
                // Structured info wins even when its triggerType is null, and the raw text is then
                // not read.
                triggerInfoJson != null -> triggerInfoJson.triggerType
                triggerInfo != null -> {
                    triggerInfo.indexOf(TRIGGER_TYPE_STRING).let {
                        if (it < 0) {
                            // This returns from the getter, so text without "TriggerType=" yields
                            // null.
                            return null
                        }

                        val subString = triggerInfo.substring(it + TRIGGER_TYPE_STRING.length)

                        // The remote marker "\r" is tried first. The test is index > 0, so an empty
                        // value falls through to the local marker and then to null. For example,
                        // "TriggerType=Door\rX" gives "Door".
                        subString.indexOf(TRIGGER_TYPE_TRAIL_STRING_REMOTE).let { remoteTrailIndex ->
                            if (remoteTrailIndex > 0) {
                                subString.substring(0, remoteTrailIndex)
                            } else {
                                subString.indexOf(TRIGGER_TYPE_TRAIL_STRING_LOCAL).let { localTrailIndex ->
                                    if (localTrailIndex > 0) {
                                        subString.substring(0, localTrailIndex)
                                    } else {
                                        null
                                    }
                                }
                            }
                        }
                    }
                }
                else -> null
            }

    val subType: String?
        get() =
            when {
                triggerInfoJson != null -> triggerInfoJson.subType
                else -> null
            }
}

/**
 * A camera or device reference in the server's event JSON, e.g. {"Id":"cam-1"}.
 */
@Serializable
data class Id(
    @SerialName("Id")
    val id: String
)

/**
 * The structured trigger info of a server event has the same lowercase keys as a push payload's.
 */
typealias TriggerInfo = TriggerInfoJson
