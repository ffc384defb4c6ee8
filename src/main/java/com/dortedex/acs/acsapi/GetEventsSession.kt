/*
 * Opens an event stream session by posting a subscription to two event types and returns the
 * session id the server hands back. The request body is built as a serializable data class,
 * encoded to JSON text and rewrapped as a JSONObject for sending. The response is decoded straight
 * into EventSession, whose timestamp lets callers check expired() before reusing it.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.Callable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.json.JSONObject

/**
 * Fetches the id of the event stream session.
 */
internal class GetEventsSession(jsonClient: JsonClient, system: System) :
    BaseAcsRequest(jsonClient, system), Callable<GetEventsSession.EventSession> {
    /**
     * Only SessionId comes from the server by name; if the response has no timestamp field, the
     * default records the local time of decoding.
     */
    @Serializable
    data class EventSession(
        @SerialName("SessionId")
        val id: String,
        var timestamp: Long = java.lang.System.currentTimeMillis()
    ) {
        fun expired(): Boolean {
            // Expired once more than SESSION_EXPIRATION ms have passed, for example 1,740,001 ms
            // after the timestamp.
            return (java.lang.System.currentTimeMillis() - timestamp) > SESSION_EXPIRATION
        }

    }

    @Serializable
    private data class SessionRequest(val subscriptions: List<String>)

    override fun call(): EventSession {
        val sessionResponse = sendRequest(createRequest())
        return parseResponse(sessionResponse)
    }

    override fun createRequest(): JsonRequest {
        val request = buildRequest()
        return JsonRequest.createPostRequest(
            request,
            createUrl(API_URL_GET_EVENTS_SESSION),
            createHeaderPropertiesWithBasicAuth()
        )
    }

    override fun parseResponse(response: JSONObject): EventSession {
        AxisLog.v("Response: $response")
        return JsonSerializationHelper.json.decodeFromString<EventSession>(response.toString())
    }

    private fun buildRequest(): JSONObject {
        val subscriptions = listOf("CustomNotificationEvent", "DoorStationCallEvent")

        // Encodes to a body of the form
        // {"subscriptions":["CustomNotificationEvent","DoorStationCallEvent"]}.
        val request = SessionRequest(subscriptions = subscriptions)
        val requestString = JsonSerializationHelper.json.encodeToString(request)
        return JSONObject(requestString)
    }

    private companion object {
        const val API_URL_GET_EVENTS_SESSION = "/Acs/Api/EventSubscriptionFacade/GetEventsSession"
        /**
         * 29 * 60 * 1000 = 1,740,000 ms, that is, 29 minutes.
         */
        const val SESSION_EXPIRATION = 29 * 60 * 1000
    }
}
