/*
 * Tests event long polling against a StandInServer whose data file adds timed door-station call
 * events to the default data. Two tests go through EventSubscriptionModel, which polls in the
 * background and reports to a Listener; the test thread waits on the Listener's queues with a
 * timeout. The third test calls EventsAcsApiRepository directly, to see how the events of one poll
 * are merged. The rule starts a new server for each test, so the event delays count from each
 * test's own session.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import com.dortedex.acs.notifications.doorstation.CallEvent
import com.dortedex.lib.data.Version
import com.dortedex.lib.doorstation.DoorStationCallEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventsLongPollTest {
    @get:Rule
    val server = StandInServer(dataWithDoorStationCalls())

    /** The example data, plus door-station calls: device 1 rings and is answered, device 2 rings. */
    private fun dataWithDoorStationCalls(): File {
        val data = JSONObject(File("stubs/camera-station/example.json").readText())
        // afterMs is the delay after the session opens; the call's data nests the device id and
        // holds the call id and its state.
        fun call(id: String, device: String, state: String, afterMs: Int) = JSONObject()
            .put("id", id).put("name", "DoorStationCallEvent").put("afterMs", afterMs)
            .put("data", JSONObject().put("DeviceId", JSONObject().put("Id", device))
                .put("CallId", "call-$id").put("CallStateChange", state))
        // Both rings fall due together, and door-1's answer follows one second later.
        data.getJSONArray("events").apply {
            put(call("ring-1", "door-1", "Initiated", 700))
            put(call("ring-2", "door-2", "Initiated", 700))
            put(call("answer-1", "door-1", "Accepted_By_Remote", 1_700))
        }
        // A temporary file with a unique name, so the default data file is left unchanged.
        return File.createTempFile("events", ".json").apply {
            deleteOnExit()
            writeText(data.toString())
        }
    }

    /** The system as verifySystem stores it: with the server's API version (the example's 2.30). */
    private fun system(password: String = "secret") =
        SystemInfo.Builder().fromSystem(server.system(password = password)).apiVersion(Version(2, 30)).build()

    /**
     * The queues pass results from the polling thread to the test thread; poll with a timeout
     * returns null when nothing arrives, and the !! then fails the test.
     */
    private class Listener : EventSubscriptionModel.ChangeEventsListener {
        val received = LinkedBlockingQueue<List<Event>>()
        val failed = LinkedBlockingQueue<SystemInfo>()
        override fun changeEventsReceived(events: List<Event>, system: SystemInfo) { received.put(events) }
        override fun changeEventsConnectionFailed(system: SystemInfo) { failed.put(system) }
    }

    @Test
    fun subscriptionLongPollsEventsToItsListener() {
        val listener = Listener()
        val model = EventSubscriptionModel(system(), listener)
        model.initiateEventSubscriptionPolling(5_000)
        try {
            // The example's notification falls due half a second after the session opens: the poll waits for it.
            val event = listener.received.poll(10, TimeUnit.SECONDS)!!.filterIsInstance<CustomNotificationEvent>().single()
            assertEquals("Motion at the entrance", event.message)
            assertEquals(listOf("cam-entrance"), event.cameraIds.map { it.id })
        } finally {
            // Stops polling in finally, so that it does not run on into later tests.
            model.stopEventSubscriptionPolling()
        }
    }

    @Test
    fun answeredDoorStationCallReplacesItsInitiation() = runBlocking {
        val system = server.system()
        val repository = EventsAcsApiRepository(server.dataSource(system), CoroutineScope(Dispatchers.IO))
        val session = repository.getEventsSession()
        // Two seconds pass the last due time (1.7 s after the session opens), so one getEvents
        // call returns every event.
        Thread.sleep(2_000) // all events are due: one poll answers them together
        val events = repository.getEvents(session.sessionId, 5_000, system)

        // The notification comes first, then door-2's ring and door-1's answer. Door-1's ring is
        // not returned on its own.
        assertTrue(events[0] is CustomNotificationEvent)
        val calls = events.drop(1).map { it as CallEvent }
        assertEquals(listOf("door-2" to DoorStationCallEvent.INITIATED_BY_REMOTE,
            "door-1" to DoorStationCallEvent.ACCEPTED_BY_REMOTE), calls.map { it.deviceId to it.doorStationState })
        // The answer keeps the time its call began (both rings fall at the same time), a second before its own.
        assertEquals(calls[0].timestamp, calls[1].initiationTime)
        assertTrue(calls[1].timestamp > calls[1].initiationTime)
    }

    @Test
    fun refusedCredentialsStopTheSubscription() {
        val listener = Listener()
        // The server refuses this password.
        val model = EventSubscriptionModel(system(password = "wrong"), listener)
        model.initiateEventSubscriptionPolling(5_000)
        // Waits up to ten seconds for changeEventsConnectionFailed; the !! fails the test if it
        // never comes.
        listener.failed.poll(10, TimeUnit.SECONDS)!!
        assertEquals(EventSubscriptionModel.ConnectionStatus.UNAUTHORIZED, model.connectionStatus)
        // A refused login delivers no events to the listener.
        assertTrue(listener.received.isEmpty())
    }
}
