package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.StandInServer
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsLongPollTest {
    @get:Rule
    val server = StandInServer()

    @Test
    fun eventsAreLongPolledOncePerSession() = runBlocking {
        val system = server.system()
        val repository = EventsAcsApiRepository(server.dataSource(system), CoroutineScope(Dispatchers.IO))
        val session = repository.getEventsSession()

        // The example event falls due half a second after the session opens: the poll waits for it.
        val events = repository.getEvents(session.sessionId, 5_000, system)
        val event = events.single() as CustomNotificationEvent
        assertEquals("Motion at the entrance", event.message)
        assertEquals(listOf("cam-entrance"), event.cameraIds.map { it.id })

        // Nothing new: the poll answers empty once its timeout has passed.
        val before = System.currentTimeMillis()
        assertTrue(repository.getEvents(session.sessionId, 400, system).isEmpty())
        assertTrue(System.currentTimeMillis() - before >= 400)
    }
}
