package com.dortedex.acs.notifications.custom

import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.notifications.Id
import com.dortedex.acs.notifications.remote.FcmMessageAnalyticsData

/**
 * A custom notification that a server's action rule sent ("CustomNotificationEvent"): its text,
 * the cameras it names and the trigger that raised it.
 */
class CustomNotificationEvent(
    val id: String,
    val cameraIds: List<Id>,
    override val system: SystemInfo,
    val message: String?,
    override val timestamp: String,
    val type: String? = null,
    val subType: String? = null,
    override val fcmAnalyticsData: FcmMessageAnalyticsData? = null
) : Event(system, id, timestamp, timestamp, fcmAnalyticsData) {
    override val eventId: String get() = id

    val triggerType: String? get() = type

    /** The first camera that the event names, or null for a system notification. */
    val cameraId: String? get() = cameraIds.firstOrNull()?.id
}
