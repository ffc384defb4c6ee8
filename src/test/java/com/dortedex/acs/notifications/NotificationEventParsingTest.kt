/*
 * Decodes JSON with the app's shared JsonSerializationHelper.json into the server's
 * NotificationEventJsonData and the version-2 RemoteEventV2. It then checks the values derived
 * from the raw fields: camera and device ids, the call event mapped from the call state or event
 * type, the trigger type and subtype, and the analytics name of known subtypes.
 */
package com.dortedex.acs.notifications

import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.acs.notifications.remote.RemoteEvent
import com.dortedex.acs.notifications.remote.RemoteEventV2
import com.dortedex.lib.doorstation.DoorStationCallEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The server's event JSON and the version-2 push payload, read as the app reads them. */
class NotificationEventParsingTest {

    /**
     * Most samples carry one or two keys, so decoding has to accept the other fields missing.
     */
    private fun serverEvent(json: String) =
        JsonSerializationHelper.json.decodeFromString(NotificationEventJsonData.serializer(), json)

    @Test
    fun serverEventNamesItsCamerasDeviceAndCallState() {
        val event = serverEvent(
            """{"NotificationMessage":"Door bell","Cameras":[{"Id":"cam-1"},{"Id":"cam-2"}],
               "CallStateChange":"No_Answer","DeviceId":{"Id":"dev-7"},"CallId":"c1"}"""
        )
        assertEquals(listOf("cam-1", "cam-2"), event.cameras.map { it.id })
        assertEquals("dev-7", event.deviceId?.id)
        // The server's No_Answer maps to NO_ANSWER_BY_REMOTE. In the loop below, the state doubles
        // as the failure message, naming the case that failed.
        assertEquals(DoorStationCallEvent.NO_ANSWER_BY_REMOTE, event.doorStationCallEvent)
        // Each state the server sends maps to its call event; anything else is unknown.
        mapOf(
            "Initiated" to DoorStationCallEvent.INITIATED_BY_REMOTE,
            "Accepted_By_Remote" to DoorStationCallEvent.ACCEPTED_BY_REMOTE,
            "Terminated" to DoorStationCallEvent.TERMINATED,
            "Ringing" to DoorStationCallEvent.UNKNOWN
        ).forEach { (state, expected) ->
            assertEquals(state, expected, serverEvent("""{"CallStateChange":"$state"}""").doorStationCallEvent)
        }
    }

    @Test
    fun triggerTypeComesFromStructuredInfoFirstThenFromTheRawText() {
        // Both the raw TriggerInfo text and TriggerInfoJson are given; the structured Door wins
        // over the text's Input.
        val structured = serverEvent(
            """{"TriggerInfo":"TriggerType=Input\r","TriggerInfoJson":{"triggertype":"Door","subtype":"DoorForced",
               "source":{"id":"s1"},"data":{"state":"open"}}}"""
        )
        assertEquals("Door", structured.triggerType)
        assertEquals("DoorForced", structured.subType)
        assertEquals("door_forced", KnownSubType.getAnalyticsName(structured.subType!!))

        // TriggerType is found in the middle of CRLF-separated key=value lines, and its value ends
        // at the next line break.
        assertEquals("Input", serverEvent("""{"TriggerInfo":"Source=1\r\nTriggerType=Input\r\nX=2"}""").triggerType)
        // The local server escapes its line breaks away, leaving the letters "rn".
        assertEquals("Motion", serverEvent("""{"TriggerInfo":"TriggerType=MotionrnSource=1"}""").triggerType)
        // No TriggerType key, or one with an empty value, gives null rather than an empty string.
        assertNull(serverEvent("""{"TriggerInfo":"Source=1"}""").triggerType)
        assertNull(serverEvent("""{"TriggerInfo":"TriggerType="}""").triggerType)
        assertNull(KnownSubType.getAnalyticsName("SomethingElse"))
    }

    @Test
    fun versionTwoPushPayloadBecomesARemoteEvent() {
        // A version-2 payload: lower-case keys, the event fields under data, and a reverse-domain
        // type string.
        val payload = """{"id":"m1","source":"target-9","type":"com.dortedex.acs.pro.intercom.noanswer",
            "time":"2026-12-16T10:00:00.000","arn":"arn:x","traceparent":"00-1-2-01","unsubscribelink":"https://u",
            "data":{"notificationmessage":"Missed","cameras":[{"id":"cam-1"}],"serverid":"srv-1","callid":"c9",
            "triggerinfojson":{"triggertype":"Intercom","subtype":"NoAnswer"}}}"""
        val event: RemoteEvent = JsonSerializationHelper.json.decodeFromString(RemoteEventV2.serializer(), payload)
        assertEquals(RemoteEvent.Type.IntercomEvent, event.remoteEventType)
        assertEquals(DoorStationCallEvent.NO_ANSWER_BY_REMOTE, event.doorstationCallEvent)
        assertEquals(listOf("cam-1"), event.cameraIds)
        // The time's T separator becomes a space, and the milliseconds are kept.
        assertEquals("2026-12-16 10:00:00.000", event.timestamp)
        assertEquals("Intercom", event.triggerType)

        // Only the type string changes, yet the call event becomes UNKNOWN, so both the event type
        // and the call event follow the type, not the data.
        val custom = JsonSerializationHelper.json.decodeFromString(
            RemoteEventV2.serializer(),
            payload.replace("com.dortedex.acs.pro.intercom.noanswer", "com.dortedex.acs.pro.actionrule.customnotification")
        )
        assertEquals(RemoteEvent.Type.CustomNotification, custom.remoteEventType)
        assertEquals(DoorStationCallEvent.UNKNOWN, custom.doorstationCallEvent)
    }
}
