package com.dortedex.acs.notifications.doorstation

import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.notifications.Id
import com.dortedex.lib.doorstation.DoorStationCallEvent

/**
 * A door-station call event from a server ("DoorStationCallEvent"): the call's state, the cameras
 * of the door station, the device and call session. initiationTime is moved to the initiating
 * event's time when a later answer or no-answer event replaces it.
 */
class CallEvent(
    override val system: SystemInfo,
    val cameraIds: List<Id>,
    val doorStationState: DoorStationCallEvent,
    override var initiationTime: String,
    override val eventId: String,
    val deviceId: String?,
    val sessionId: String?,
    override val timestamp: String
) : Event(system, eventId, timestamp, initiationTime)
