/*
 * Polls an access control server for the events waiting in one event subscription session and
 * turns them into typed objects. call() builds a POST body from the session id and a timeout,
 * sends it with basic-auth headers through the base request class, then decodes the response's
 * "array" field into Event objects. For notification and door station events, the embedded JSON
 * string is unescaped and decoded into the event's data field. The companion functions then map
 * these events to notification or call objects.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.acs.notifications.NotificationEventJsonData
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import com.dortedex.acs.notifications.doorstation.CallEvent
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.Callable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONObject

internal class GetEvents(
    jsonClient: JsonClient,
    system: System,
    private val eventSession: GetEventsSession.EventSession,
    private val requestTimeOutInMs: Int?
) : BaseAcsRequest(jsonClient, system), Callable<List<GetEvents.Event>> {

    companion object {
        fun convertToCustomNotificationEvent(event: Event, system: System): CustomNotificationEvent {
            return CustomNotificationEvent(
                event.eventId,
                event.data?.cameras,
                system,
                event.data?.notificationMessage,
                event.creationTime
            )
        }

        /**
         * Returns null when no payload was parsed, as happens for other event names or when
         * EventJsonData was absent.
         */
        fun convertToDoorStationCallEvent(event: Event, system: System): CallEvent? {
            val eventData = event.data ?: return null

            return CallEvent(
                system,
                eventData.cameras,
                eventData.doorStationCallEvent,
                event.creationTime,
                event.eventId,
                event.data?.deviceId?.id,
                event.data?.callId,
                event.initiationTime
            )
        }

        private const val API_URL_GET_EVENTS = "/Acs/Api/EventSubscriptionFacade/GetEvents"
        /**
         * Used when the caller passes a null timeout; 20000 ms is 20 seconds.
         */
        private const val DEFAULT_TIMEOUT_IN_MS = 20000
    }

    override fun call(): List<Event> {
        return parseResponse(sendRequest(createRequest()))
    }

    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(
            buildGetChangeEventsRequest(),
            createUrl(API_URL_GET_EVENTS),
            createHeaderPropertiesWithBasicAuth()
        )
    }

    override fun parseResponse(response: JSONObject): MutableList<Event> {
        AxisLog.v("Response: $response")
        // A response without the "array" field, or an event missing a required property, makes
        // decodeFromString throw, so no events are returned.
        val events = JsonSerializationHelper.json.decodeFromString(EventsList.serializer(), response.toString()).events
        for (event in events) {
            // The embedded event JSON arrives escaped; strip the backslashes before parsing it
            event.eventJsonData = event.eventJsonData?.replace("\\", "")
            // Other event names keep data null.
            if (event.eventName == EventType.NOTIFICATION || event.eventName == EventType.DOOR_STATION) {
                event.data = event.eventJsonData?.let { parseNotification(it) }
            }
        }
        return events.toMutableList()
    }

    private fun parseNotification(eventJsonData: String): NotificationEventJsonData {
        return JsonSerializationHelper.json.decodeFromString(NotificationEventJsonData.serializer(), eventJsonData)
    }

    private fun buildGetChangeEventsRequest(): JSONObject {
        // Encodes with the default Json instance, so the body always has exactly the keys
        // sessionId and timeoutInMs.
        val serializedRequest =
            Json.encodeToString(
                EventRequest.serializer(),
                EventRequest(eventSession.id, requestTimeOutInMs ?: DEFAULT_TIMEOUT_IN_MS)
            )

        return JSONObject(serializedRequest)
    }

    @Serializable
    private data class EventRequest(
        val sessionId: String,
        val timeoutInMs: Int
    )

    @Serializable
    data class EventsList(
        @SerialName("array") val events: List<Event>
    )

    @Serializable
    data class Event(
        @SerialName("EventName") val eventName: String,
        @SerialName("EventId") val eventId: String,
        @SerialName("CreationTime") val creationTime: String,
        @SerialName("EventJsonData") var eventJsonData: String? = null
    ) {
        var data: NotificationEventJsonData? = null
        /**
         * Starts equal to creationTime and is passed on to CallEvent as its initiation time.
         */
        var initiationTime: String = creationTime
    }

    object EventType {
        const val NOTIFICATION = "CustomNotificationEvent"
        const val DOOR_STATION = "DoorStationCallEvent"
    }
}
