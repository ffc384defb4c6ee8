/*
 * Fetches events from the ACS API for a subscribed session and turns them into app Event objects.
 * getEventsSession opens a session subscribed to custom notifications and door-station calls, and
 * its sessionId is then passed to getEvents. getEvents runs the data source request inside the
 * inherited call wrapper, decodes each event's JSON payload and maps it to a
 * CustomNotificationEvent or a CallEvent. The list is then pruned of door-station initiations that
 * a later accept or no-answer event on the same device covers.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.requests.events.EventsBody
import com.dortedex.acs.acsapi.requests.events.EventsSessionBody
import com.dortedex.acs.data.Event
import com.dortedex.acs.data.EventsSession
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.acs.notifications.NotificationEventJsonData
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import com.dortedex.acs.notifications.doorstation.CallEvent
import com.dortedex.lib.doorstation.DoorStationCallEvent
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope

class EventsAcsApiRepository(
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope,
) : AcsApiRepository(externalScope = externalScope) {

    companion object {
        /**
         * Used both as the parameter default and when a caller passes null explicitly, so a null
         * timeout still sends 20000 ms.
         */
        private const val DEFAULT_TIMEOUT_IN_MS = 20_000

        /**
         * These names are sent as the subscription list and matched against eventName, so any
         * other event name falls through the when and is dropped.
         */
        private const val NOTIFICATION = "CustomNotificationEvent"
        private const val DOOR_STATION = "DoorStationCallEvent"
    }

    suspend fun getEventsSession(): EventsSession = call {
        acsApiDataSource.getEventsSession(
            eventsSessionBody = EventsSessionBody(
                subscriptions = listOf(NOTIFICATION, DOOR_STATION),
            ),
        )
    }.let { EventsSession(sessionId = it.sessionId) }

    suspend fun getEvents(
        sessionId: String,
        timeoutInMs: Int? = DEFAULT_TIMEOUT_IN_MS,
        system: SystemInfo,
    ): List<Event> {
        val events = mutableListOf<Event>()

        val eventsResponseModel = call {
            acsApiDataSource.getEvents(
                eventsBody = EventsBody(
                    sessionId = sessionId,
                    timeoutInMs = timeoutInMs ?: DEFAULT_TIMEOUT_IN_MS,
                ),
            )
        }
        eventsResponseModel.forEach { event ->

            when (event.eventName) {
                NOTIFICATION -> {
                    // An event with null eventJsonData yields null here and is skipped rather than
                    // added.
                    val notificationEvent = event.eventJsonData
                        ?.let { parseNotificationJsonData(it) }
                        ?.let { notificationEventJsonData ->
                            CustomNotificationEvent(
                                id = event.eventId,
                                cameraIds = notificationEventJsonData.cameras,
                                system = system,
                                message = notificationEventJsonData.notificationMessage,
                                timestamp = event.creationTime,
                                type = notificationEventJsonData.triggerType,
                                subType = notificationEventJsonData.subType
                            )
                        }

                    notificationEvent?.let { events.add(it) }
                }

                DOOR_STATION -> {
                    // Door-station events are decoded with the same payload type as notifications;
                    // a null deviceId leaves the call unpairable later.
                    val callEvent = event.eventJsonData
                        ?.let { parseNotificationJsonData(it) }
                        ?.let { doorStationEvent ->
                            CallEvent(
                                system = system,
                                cameraIds = doorStationEvent.cameras,
                                doorStationState = doorStationEvent.doorStationCallEvent,
                                initiationTime = event.creationTime,
                                eventId = event.eventId,
                                deviceId = doorStationEvent.deviceId?.id,
                                sessionId = doorStationEvent.callId,
                                timestamp = event.creationTime,
                            )
                        }

                    callEvent?.let { events.add(it) }
                }
            }
        }
        // Pairing only sees this one response, so an initiation and its answer are matched only
        // when both arrive in the same batch.
        return events.filterOutExpiredDoorStationCalls()
    }

    /**
     * Decoding errors propagate to the caller of getEvents; the raw payload is logged only after
     * decoding succeeds.
     */
    private fun parseNotificationJsonData(eventJsonData: String) =
        JsonSerializationHelper.json.decodeFromString<NotificationEventJsonData>(eventJsonData)
            .also { AxisLog.v("eventJsonData: $eventJsonData") }


    /**
     * Removes initiated calls that were later accepted or left unanswered on the same device,
     * moving the initiation time onto the later call event.
     */
    private fun MutableList<Event>.filterOutExpiredDoorStationCalls(): List<Event> {
        // Keyed by device id, so a second initiation on the same device replaces the first. For
        // example, initiations A then B followed by an accept give the accept B's timestamp, and A
        // stays in the list.
        val initiatedEvents = HashMap<String?, Event>()
        val expiredInitiatedEvents = mutableListOf<Event>()
        val callEvents = filterIsInstance<CallEvent>()
        callEvents.forEach { event ->
            if (event.doorStationState == DoorStationCallEvent.INITIATED_BY_REMOTE) {
                event.deviceId?.let {
                    initiatedEvents[it] = event
                }
            }

            if (event.doorStationState == DoorStationCallEvent.NO_ANSWER_BY_REMOTE ||
                event.doorStationState == DoorStationCallEvent.ACCEPTED_BY_REMOTE
            ) {
                // A null deviceId looks up the null key, which is never inserted, so such events
                // never pair.
                val initiatedEvent = initiatedEvents.remove(event.deviceId)
                if (initiatedEvent != null) {
                    // Mutates the answering CallEvent in place so it carries the time the call
                    // started.
                    event.initiationTime = initiatedEvent.timestamp
                    expiredInitiatedEvents.add(initiatedEvent)
                }
            }
        }
        // Removal happens after the loop so the list is not changed while callEvents is being
        // iterated.
        expiredInitiatedEvents.forEach { this.remove(it) }
        if (expiredInitiatedEvents.size > 0) {
            AxisLog.d("Expired intercom calls: ${expiredInitiatedEvents.size}")
        }

        // Returns the same mutable list, so surviving events keep their original order.
        return this
    }
}
