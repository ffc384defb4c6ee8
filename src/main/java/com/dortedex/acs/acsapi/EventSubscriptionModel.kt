/*
 * Runs a long-polling loop that fetches change events from one ACS system and hands them to a
 * listener. Each poll is a coroutine on the IO dispatcher. It reuses or requests an events
 * session, waits for events, reports them, then starts the next poll itself. The running flag and
 * eventsSession are shared by these coroutines. The flag keeps one request open at a time, and
 * failures are mapped to connectionStatus, sometimes dropping the session so the next poll
 * requests a new one.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.repositories.EventsAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsNotifications
import com.dortedex.acs.data.Event
import com.dortedex.acs.data.EventsSession
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class EventSubscriptionModel(val system: SystemInfo, private val eventsListener: ChangeEventsListener) : CoroutineScope {

    companion object {
        val EVENT_SUBSCRIPTION_REQUIRE_API = Version(2, 9)
    }

    /**
     * Both callbacks are invoked from inside the polling coroutine, so they run on an IO
     * dispatcher thread rather than the caller's thread.
     */
    interface ChangeEventsListener {
        fun changeEventsReceived(events: List<Event>, system: SystemInfo)
        fun changeEventsConnectionFailed(system: SystemInfo)
    }

    enum class ConnectionStatus {
        CONNECTED,
        CONNECTING,
        INVALID_SESSION_ID,
        MISSING_PERMISSION,
        NO_CONTACT,
        UNAUTHORIZED,
        UNKNOWN_ERROR,
        UNTRUSTED_CERTIFICATE
    }

    /**
     * Null until a session request succeeds; it is cleared on expiry, on stop and on some errors
     * so that a later poll fetches a new one.
     */
    private var eventsSession: EventsSession? = null
    var retryCount = 0
    /**
     * True while a poll is in flight; executeChangeEventsRequest refuses to launch another poll
     * while it is set.
     */
    private var running = false

    /**
     * Starts as CONNECTING; the error mapping below overwrites it after each failed request.
     */
    var connectionStatus = ConnectionStatus.CONNECTING
    var measurementInfo = AnalyticsNotifications.LocalNotificationMeasurementInfo(
        AnalyticsNotifications.LocalNotificationMeasurementInfo.State.CONNECTED, 0, null)

    /**
     * A SupervisorJob, so a failing poll coroutine does not cancel the parent; cancelChildren on
     * stop leaves it active, so polling can be started again later.
     */
    private val mainJob = SupervisorJob()
    private val eventAcsApiRepository = EventsAcsApiRepository(
        AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)), this)

    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.IO

    fun initiateEventSubscriptionPolling(initialRequestTimeOutInMs: Int?) {
        // Servers below 2.9 only get a warning, e.g. a 2.8 server fails this check and no poll is
        // started.
        if (!system.apiVersion.isGreaterThanOrEqual(EVENT_SUBSCRIPTION_REQUIRE_API)) {
            AxisLog.w("Event subscription not available for server ${system.apiVersion}, need $EVENT_SUBSCRIPTION_REQUIRE_API")
        } else {
            executeChangeEventsRequest(initialRequestTimeOutInMs)
        }
    }

    fun stopEventSubscriptionPolling() {
        // Cancelling the children ends any in-flight request with a CancellationException, which
        // the handlers below treat as silent, so the listener is not told of a failure.
        mainJob.cancelChildren()
        running = false
        eventsSession = null
    }

    /**
     * Synchronized so the check and set of running happen as one step per instance, and two
     * callers cannot both pass the guard.
     */
    @Synchronized
    private fun executeChangeEventsRequest(requestTimeOutInMs: Int?) {
        if (running) {
            AxisLog.i("Event subscription connection already open for ${system.name}, wait for response")
            return
        }
        running = true
        launch {
            AxisLog.d("Request events for: ${system.name}")

            // An expired session is discarded here so the next block requests a fresh one before
            // polling.
            eventsSession?.let {
                if (it.expired()) {
                    AxisLog.i("Event session expired, should request new one")
                    eventsSession = null
                }
            }

            if (eventsSession == null) {
                requestChangeEventSessionId()
            }

            // Still null here means the session request failed or was cancelled; running was
            // already cleared in that path, so this poll simply ends.
            eventsSession?.let {
                requestEvents(it, requestTimeOutInMs)
            }
        }
    }

    private suspend fun requestChangeEventSessionId() {
        try {
            eventsSession = eventAcsApiRepository.getEventsSession()
        } catch (exception: Exception) {
            running = false
            // Coroutine cancellation throws this type on the JVM, so a stop lands here without
            // notifying the listener.
            if (exception is CancellationException) {
                AxisLog.d("Job was canceled")
            } else {
                determineConnectionStatusError(exception)
                AxisLog.e("Failed to retrieve session id due to: $exception")
                eventsListener.changeEventsConnectionFailed(system)
            }
        }
    }

    private suspend fun requestEvents(eventsSession: EventsSession, requestTimeOutInMs: Int?) {
        var nextPollStarted = false
        try {
            // Only the first poll uses the caller's timeout; every follow-on poll started below
            // passes null.
            val events = eventAcsApiRepository.getEvents(eventsSession.sessionId, requestTimeOutInMs, system)
            AxisLog.d("Received events [${events.size}]: $events")
            // Stamps the session with the time of this successful response.
            eventsSession.timestamp = System.currentTimeMillis()
            // Cleared before the listener and the re-poll so executeChangeEventsRequest passes its
            // guard and sets the flag again for the next poll.
            running = false
            eventsListener.changeEventsReceived(events, system)
            nextPollStarted = true
            executeChangeEventsRequest(null)
        } catch (exception: Exception) {
            if (exception is CancellationException) {
                AxisLog.d("Job was canceled")
            } else {
                determineConnectionStatusError(exception)
                AxisLog.e("Connection failed due to: $exception")
                eventsListener.changeEventsConnectionFailed(system)
            }
        }
        finally {
            // Runs on success, failure and cancellation, so the guard never stays set after this
            // request ends, unless the next poll has already taken it over.
            if (!nextPollStarted) {
                running = false
            }
        }
    }

    /**
     * Maps a failure to a ConnectionStatus; only SSL no-contact errors and concurrency bad
     * requests also drop the session.
     */
    private fun determineConnectionStatusError(exception: Exception) {

        when (exception) {
            is AcsUnauthorizedException -> connectionStatus = ConnectionStatus.UNAUTHORIZED
            is AcsNoContactException -> {
                //Drop the session on SSL errors so a new one is requested
                if (exception.message == "SSLException") {
                    eventsSession = null
                }
                connectionStatus = ConnectionStatus.NO_CONTACT
            }
            is AcsBadRequestException -> {
                determineBadRequestException(exception)
            }
            is AcsCertificateException -> connectionStatus = ConnectionStatus.UNTRUSTED_CERTIFICATE
            else -> connectionStatus = ConnectionStatus.UNKNOWN_ERROR
        }
    }

    /**
     * Bad requests are told apart by their message text; any other message, including null, maps
     * to UNKNOWN_ERROR.
     */
    private fun determineBadRequestException(exception: Exception) {
        when (exception.message) {
            "ConcurrencyException" -> {
                connectionStatus = ConnectionStatus.INVALID_SESSION_ID
                //Session is no longer valid, a new one is requested on the next poll
                eventsSession = null
            }
            "UnauthorizedException" -> connectionStatus = ConnectionStatus.UNAUTHORIZED
            else -> connectionStatus = ConnectionStatus.UNKNOWN_ERROR
        }
    }
}
