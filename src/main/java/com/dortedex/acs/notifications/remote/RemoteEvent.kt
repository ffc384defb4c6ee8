package com.dortedex.acs.notifications.remote

import com.dortedex.lib.doorstation.DoorStationCallEvent

/**
 * A notification that arrived as a push message, whatever version its payload has: what it is
 * about (an intercom call or a custom notification), when, for which cameras and device, and the
 * trigger that raised it.
 */
interface RemoteEvent {
    enum class Type {
        IntercomEvent,
        CustomNotification
    }

    val remoteEventType: Type
    val timestamp: String
    val cameraIds: List<String>
    val doorstationCallEvent: DoorStationCallEvent
    val notificationMessage: String?
    val messageId: String
    val deviceId: String?
    val callId: String?
    val triggerType: String?
    val subType: String?
    var fcmAnalyticsData: FcmMessageAnalyticsData?
}
