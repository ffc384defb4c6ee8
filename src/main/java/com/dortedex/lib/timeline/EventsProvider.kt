/*
 * Supplies a timeline with the event at its center time, the next playable event, the next and
 * previous jumpable events, and a scrub event while the user drags. requestEvents resolves the
 * center event and the center timebox, taking the timebox from a per-source shared cache or
 * fetching it. It then starts a forward and a backward jump search. Each search walks outward one
 * timebox width per attempt until it finds an event, passes the timeline end or start, meets a
 * faulty box or runs out of attempts. Every interim result and every finished search is pushed to
 * the EventsListener, and timeline callbacks re-trigger the matching search when a box becomes
 * available. State shared by finder callbacks and timeline callbacks is guarded by timeboxLock and
 * scrubEventFinderLock. invalidate tears all of this down.
 */
package com.dortedex.lib.timeline

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.timeline.content.UiTimebox
import com.dortedex.lib.timeline.data.EventData
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener
import com.dortedex.lib.timeline.listeners.EventsListener
import com.dortedex.lib.timeline.listeners.TimeChangedListener
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The three comparators go to the playable, scrub and jump finders respectively. Construction
 * registers three listeners on the timeline, so each instance needs a matching invalidate call to
 * unregister them.
 */
internal class EventsProvider(
    eventSource: EventSource,
    playableEventComparator: Comparator<EventDb>? = DEFAULT_EVENT_PRIORITY_COMPARATOR,
    scrubEventComparator: Comparator<EventDb>? = DEFAULT_EVENT_PRIORITY_COMPARATOR,
    jumpableEventComparator: Comparator<EventDb>? = DEFAULT_START_TIME_PRIORITY_COMPARATOR,
    jumpableEventFilter: Set<UiEventType>? = EventFinder.NO_FILTER,
    scrubEventFilter: Set<UiEventType>? = EventFinder.NO_FILTER,
    /**
     * Listener that will get notified when new [EventDb] objects has been found given the current [centerTime].
     */
    private val eventsListener: EventsListener,
    /**
     * The timeline to get events from, and send [TimeBox] fetch requests to.
     */
    private val timeline: TimelineView,
    /**
     * Unique source id. Defaults to "[EventSource.getSerialNumber]_[EventSource.getVideoSource]"
     */
    private val sourceId: String = "${eventSource.serialNumber}_${eventSource.videoSource}"
) : TimeboxStatusChangedListener, CoroutineScope {
    /**
     * Applied locally in the tryFind methods: events whose uiEventType is in the set are dropped
     * from next and previous jump stops, while every jump search itself is given NO_FILTER. Null
     * or empty excludes nothing.
     */
    private val jumpableEventFilter = jumpableEventFilter
    /**
     * Handed to the scrub finder on every scrub request.
     */
    private val scrubEventFilter = scrubEventFilter
    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope. The
     * single-thread dispatcher runs the requestEvents coroutines one at a time, in launch order.
     */
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * When the current timebox reaches DONE, it is fetched again at the current zoom.
     * CurrentTimeboxFetchListener caches the result and restarts the jump searches if the center
     * is still inside it. A center event not found yet, e.g. dropped while the box was loading,
     * is looked up again.
     */
    private val currentTimeboxStatusChangedListener: CurrentTimeboxStatusChangedListener =
        CurrentTimeboxStatusChangedListener { currentTimebox ->
            if (currentTimebox.status == TimeboxStatus.DONE) {
                if (centerTimeEvent == null) {
                    requestCenterEvent()
                }
                // Queued on timeboxExecutor, so it waits behind any center timebox fetch started
                // by requestEvents.
                jumpEventFinder.fetchTimebox(
                    currentTimebox,
                    timeline.millisPerPixel,
                    CurrentTimeboxFetchListener(this, currentTimebox),
                    timeboxExecutor
                )
            }
        }
    /**
     * Written only by the center finder callback. It is read to drop the center event from jump
     * playlists and to decide whether the center event must be requested again.
     */
    private var centerTimeEvent: EventDb? = null
    private val timeChangedListener: TimeChangedListener =
        object : TimeChangedListener {
            override fun onTimeChanged(timeInMillis: Long) {
                // Time changes made while no user interaction is ongoing do not trigger a scrub
                // lookup.
                if (timeline.isUserInteractionOngoing) {
                    requestScrubEvent()
                }
            }
        }
    /**
     * Holds only the most recently launched request, so invalidate can cancel only that one.
     */
    private var requestJob: Job? = null
    /**
     * Base box from which every next and previous box is computed by offset. While it is null, the
     * step-by-step searches finish instead of continuing.
     */
    private var currentCenterTimebox: TimeboxDb? = null
    /**
     * Start times of boxes reported as ERROR or UNKNOWN. create*TimeboxInTime rejects a box whose
     * start is listed here. Entries may repeat, and invalidate leaves the list as it is.
     */
    private val faultyTimeboxStartTimes = Collections.synchronizedList(mutableListOf<Long>())

    /**
     * Kotlin runs property initializers and init blocks in declaration order. The listeners are
     * therefore registered before timeboxLock, the cache and the finders below are set, and moving
     * this block changes that order.
     */
    init {
        timeline.addTimeboxStatusChangedListener(this)
        timeline.addCurrentTimeboxStatusChangedLister(currentTimeboxStatusChangedListener)
        timeline.addTimeChangedListener(timeChangedListener)
    }

    /**
     * Separate single-thread executors keep current, next and previous fetches each in order
     * without queuing behind one another. Each executor is created on first use and shut down by
     * [invalidate].
     */
    private val timeboxExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
    private val nextTimeboxExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }
    private val previousTimeBoxExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    // Guards the current, next and previous timebox state.
    private val timeboxLock = Any()
    /**
     * Shared through the companion by every provider with the same serial number and video source.
     * The key is built from those two values, not from sourceId. Entries map a timebox start in
     * millis to its TimeboxDb.
     */
    private val cachedTimeboxDbMap = timeboxCache("${eventSource.serialNumber}_${eventSource.videoSource}")

    /**
     * Holds only the events from the most recent forward search. Each onJumpStopsFound clears it
     * and refills it, and the tryFind methods read it.
     */
    private val currentNextPlaylist : MutableList<EventDb> = Collections.synchronizedList(LinkedList<EventDb>())
    /**
     * Backward counterpart of currentNextPlaylist, refilled by the previous listener on each
     * result.
     */
    private val currentPreviousPlaylist : MutableList<EventDb> = Collections.synchronizedList(LinkedList<EventDb>())

    /**
     * One finder per purpose lets invalidate cancel each kind of search separately. This one finds
     * the center event and fetches the center timebox.
     */
    private val playableEventFinder =
        EventFinder(
            eventSource,
            playableEventComparator,
            "playableEventFinder $sourceId"
        )
    /**
     * Runs both jump searches and the fetches for the current, next and previous timeboxes.
     */
    private val jumpEventFinder =
        EventFinder(
            eventSource,
            jumpableEventComparator,
            "jumpEventFinder $sourceId"
        )
    private val scrubEventFinder =
        EventFinder(
            eventSource,
            scrubEventComparator,
            "scrubEventFinder $sourceId"
        )

    /**
     * Number of timebox widths between the center box and the box being searched. 0 means no step
     * has been taken yet, and isAttemptOutOfRange treats it as exhausted.
     */
    private var findNextTimeboxAttempt = 0
    private var findPreviousTimeboxAttempt = 0

    /**
     * An EventData with a null eventDb means that boxes were searched but nothing has been found
     * yet. The finished handlers reset such a value to null.
     */
    private var nextPlayableEvent: EventData? = null
    private var nextJumpableEvent: EventData? = null
    private var previousJumpableEvent: EventData? = null

    /**
     * The box the forward or backward search is working on. Null means that direction is not
     * searching. onTimeboxFetched compares against these to resume a search.
     */
    private var nextTimeboxInTime: UiTimebox? = null
    private var previousTimeboxInTime: UiTimebox? = null

    /**
     * Latest scrub result, written by ScrubEventFinderListener under scrubEventFinderLock.
     */
    var scrubEvent: EventDb? = null
        private set

    /**
     * True while a scrub search is in flight. Scrub requests arriving meanwhile are dropped, not
     * queued.
     */
    private var isFindingScrubEvent = false
    private val scrubEventFinderLock = Any()

    /**
     * Receives the center-event and center-timebox results from playableEventFinder.
     */
    private val centerTimeEventFinderListener: EventFinder.EventFinderListener =
        object : EventFinder.EventFinderListener {
            override fun onEventToPlayFound(eventToPlay: EventDb?) {
                val currentTimeboxStatus = timeline.getCurrentTimeboxStatus(eventSource)
                if (
                    currentTimeboxStatus == TimeboxStatus.LOADING
                ) {
                    // Results that arrive while the box is LOADING are discarded. The DONE status
                    // listener and onTimeboxFetched ask for the center event again afterwards.
                    return  // The eventToPlay might not be valid, wait until the current load is finished
                }
                // Any status other than DONE, for example ERROR, clears the center event, and the
                // listener is still notified with null.
                centerTimeEvent =
                    if (currentTimeboxStatus == TimeboxStatus.DONE) {
                        eventToPlay
                    } else {
                        null
                    }
                eventsListener.onCenterTimeEventUpdated(centerTimeEvent)
            }

            override fun onTimeboxFound(timeboxDb: TimeboxDb?) {

                synchronized(timeboxLock) {

                    var newCurrentTimebox = timeboxDb

                    // Without a fetched box, a placeholder over the center's timebox slot is used
                    // and no jump search starts here. The searches start once the box reaches DONE
                    // and CurrentTimeboxFetchListener finds the center inside it.
                    if (newCurrentTimebox == null) {
                        // No timebox found, create one covering the current center time
                        val currentTimeboxStart: Long =
                            TimelineUtil.findTimeboxStart(timeline.centerTime)
                        // A timebox spans four hours
                        val currentTimeboxEnd: Long =
                            currentTimeboxStart + TimelineUtil.TIMEBOX_WIDTH_MILLIS
                        // Partial when the slot runs past the timeline end. For a slot of
                        // 08:00–12:00 with the timeline ending at 10:30, the flag is true.
                        newCurrentTimebox =
                            TimeboxDb(
                                Timebox(
                                    currentTimeboxStart,
                                    currentTimeboxEnd,
                                    currentTimeboxEnd > timeline.endTime,
                                    timeline.millisPerPixel
                                ),
                                eventSource
                            )
                    } else {
                        cachedTimeboxDbMap[newCurrentTimebox.startTimeMillis] = newCurrentTimebox
                        // We already have a timebox fetched, use this to initialize search for next playables and jumpables events
                        val currentTimebox = UiTimebox(newCurrentTimebox.startTimeMillis, newCurrentTimebox.endTimeMillis)
                        // Runs while timeboxLock is held, so the search targets are set before
                        // another callback can read them.
                        initiateSearchForJumpableEvents(newCurrentTimebox, currentTimebox)
                    }
                    // Set last, so next and previous boxes computed later use this box as their
                    // base.
                    currentCenterTimebox = newCurrentTimebox
                }
            }

            override fun onScrubEventFound(scrubEvent: EventDb?) {
                // Not used in this listener
            }
        }

    /**
     * Lazy so that the listener is built only when a jump search first needs it. Lazy
     * initialization is synchronized by default in Kotlin.
     */
    private val nextJumpableEventFinderListener: JumpPlayListFinderListener by lazy {
        NextJumpableEventFinderListener(this, eventSource)
    }
    private val previousJumpableEventFinderListener: JumpPlayListFinderListener by lazy {
        PreviousJumpableEventFinderListener(this, eventSource)
    }

    /**
     * Also lazy, and built on the first scrub request.
     */
    private val scrubEventFinderListener : EventFinder.EventFinderListener by lazy {
        ScrubEventFinderListener(this)
    }

    /**
     * Both directions begin inside the current box. Each completed search then steps one more box
     * outward through the attempt counters. Events already found are kept, because only invalidate
     * clears them.
     */
    private fun initiateSearchForJumpableEvents(currentTimebox: TimeboxDb, currentUiTimeBox: UiTimebox) {
        nextTimeboxInTime = currentUiTimeBox
        previousTimeboxInTime = currentUiTimeBox
        initiateSearchForJumpableNext(currentTimebox)
        initiateSearchForJumpablePrevious(currentTimebox)
    }

    /**
     * Request the provider to get events based on the current centerTime of the [timeline].
     * When playback events has been found the listener will be notified by invoking
     * [EventsListener.onCenterTimeEventUpdated].
     */
    fun requestEvents() {
        // Runs on the provider's single-thread dispatcher, so consecutive calls are handled one at
        // a time.
        requestJob = launch {
            AxisLog.v("$sourceId: Initiating request to fetch events from time: ${LogFormat.millisToString(timeline.centerTime)}")
            // The center event lookup runs on its own, whether or not the timebox is cached.
            requestCenterEvent()
            // The key is the start of the timebox slot that contains the center time, the same key
            // used when boxes are cached.
            var nextCurrentTimebox: TimeboxDb? = cachedTimeboxDbMap[TimelineUtil.findTimeboxStart(timeline.centerTime)]
            if (nextCurrentTimebox != null) {
                // A cached box skips the fetch, and the listener is called directly inside this
                // coroutine.
                centerTimeEventFinderListener.onTimeboxFound(nextCurrentTimebox)
            } else {
                playableEventFinder.fetchTimebox(timeline.centerTime, centerTimeEventFinderListener, timeboxExecutor)
            }
        }
    }

    /**
     * Invalidates everything this [EventsProvider] provides information about.
     * This includes cancelling ongoing searches and resetting the state.
     */
    fun invalidate() {
        AxisLog.d("$sourceId: Invalidating everything")
        // Cancels the job's children first and then the job itself.
        requestJob?.cancelChildren()
        requestJob?.cancel()


        // Stops any search still running in the three finders.
        playableEventFinder.cancel()
        jumpEventFinder.cancel()
        scrubEventFinder.cancel()

        currentPreviousPlaylist.clear()
        currentNextPlaylist.clear()

        // Touching the lazy executors here creates any that were never used, just to shut them
        // down. ExecutorService.shutdown lets queued tasks run but rejects new ones.
        synchronized(timeboxLock) {
            timeline.removeTimeboxStatusChangedListener(this)
            timeline.removeCurrentTimeboxStatusChangedLister(currentTimeboxStatusChangedListener)
            timeline.removeTimeChangedListener(timeChangedListener)
            timeboxExecutor.shutdown()
            nextTimeboxExecutor.shutdown()
            previousTimeBoxExecutor.shutdown()
            currentCenterTimebox = null
            nextTimeboxInTime = null
            previousTimeboxInTime = null
            centerTimeEvent = null
            nextPlayableEvent = null
            nextJumpableEvent = null
            previousJumpableEvent = null
            // With the counters and target boxes reset, any late search callback ends its search
            // without starting another.
            findNextTimeboxAttempt = 0
            findPreviousTimeboxAttempt = 0
        }
    }

    /**
     * Only ERROR and UNKNOWN statuses are recorded, so the step-by-step search will skip those
     * boxes.
     */
    override fun onTimeboxStatusChanged(uiTimebox: UiTimebox) {
        when (uiTimebox.status) {
            TimeboxStatus.ERROR,
            TimeboxStatus.UNKNOWN -> {
                // Remember faulty timeboxes so they are skipped when searching in time
                faultyTimeboxStartTimes.add(uiTimebox.start)
            }

            else -> {
                // do nothing
            }
        }
    }

    override fun onTimeboxFetched(uiTimebox: UiTimebox) {
        // Retries the center event only when it is still missing and the fetched box is the
        // current center box.
        if (centerTimeEvent == null && currentCenterTimebox?.startTimeMillis == uiTimebox.start) {
            requestCenterEvent()
        }
        // Resumes a search with its current attempt counter. If the counter is 0,
        // isAttemptOutOfRange treats it as exhausted and the search is finished instead.
        if (nextTimeboxInTime?.start == uiTimebox.start) {
            AxisLog.d("$sourceId: Next time box probably fetched from source, check again!")
            tryFindEventsInNextTimeboxInTime(findNextTimeboxAttempt)
        } else if (previousTimeboxInTime?.start == uiTimebox.start) {
            AxisLog.d("$sourceId: Previous time box probably fetched from source, check again!")
            tryFindEventsInPreviousTimeBoxInTime(findPreviousTimeboxAttempt)
        }
    }

    /**
     * Start and end are both the center time, and the current zoom is passed as a long. The result
     * arrives in centerTimeEventFinderListener.onEventToPlayFound.
     */
    private fun requestCenterEvent() {
        playableEventFinder.findNextEventToPlayAsync(
            timeline.centerTime,
            timeline.centerTime,
            timeline.millisPerPixel.toLong(),
            true,
            centerTimeEventFinderListener
        )
    }

    /**
     * Request fetch of latest scrubbing event based on a timestamp.
     *
     * NOTE: As opposed to other event fetch methods, this method will be invoked on every time pixel movement, and the event must be fetched as soon as possible.
     */
    private fun requestScrubEvent() {
        if (!TimelineView.scrubbingEnabled) {
            return  // Scrubbing is disabled, so no scrubbing events are fetched.
        }
        // Example: three pixel moves in quick succession start one search. The next move after the
        // result arrives starts a new search at the center time at that moment.
        synchronized(scrubEventFinderLock) {
            if (!isFindingScrubEvent) { // Do not fetch events while already running an ongoing task, and as soon as possible during scrub time.
                isFindingScrubEvent = true // Reserve this computing section for the next scrub, to ensure that an event object will always be latest.
                scrubEventFinder.findScrubEventFilteredAsync(
                    timeline.centerTime,
                    scrubEventFilter,
                    scrubEventFinderListener
                )
            }
        }
    }

    /**
     * Runs from the center to the end of the current box, clamped to the timeline end. With the
     * box 08:00–12:00, the center at 09:00 and the timeline ending at 10:30, the search covers
     * 09:00–10:30.
     */
    private fun initiateSearchForJumpableNext(currentTimebox: TimeboxDb) {
        jumpEventFinder.findForwardPlaylistFilteredAsync(
            timeline.centerTime,
            min(currentTimebox.endTimeMillis, timeline.endTime),
            true,
            EventFinder.NO_FILTER,
            nextJumpableEventFinderListener,
            true
        )
    }

    /**
     * Ends 2 s before the center, so the event at the center is not picked up as the previous
     * stop. With the center at 09:00:05, the search runs from the box start, or the timeline start
     * if later, up to 09:00:03.
     */
    private fun initiateSearchForJumpablePrevious(currentTimebox: TimeboxDb) {
        jumpEventFinder.findBackwardPlaylistFilteredAsync(
            max(currentTimebox.startTimeMillis, timeline.startTime),
            timeline.centerTime - EVENT_START_TIME_MARGIN_MILLIS,
            false,
            EventFinder.NO_FILTER,
            previousJumpableEventFinderListener,
            currentTimebox.isPartial
        )
    }

    /**
     * An event is dropped when either its id or its start time matches the center event. A null
     * list stays null, and with no center event the list is returned unchanged.
     */
    private fun filterOutCenterEvent(eventsToCheck: List<EventDb>?): List<EventDb>? {
        return eventsToCheck?.let { events ->
            centerTimeEvent?.let { centerEvent ->
                events.filter {
                    it.id != centerEvent.id &&
                            it.startTimeMillis != centerEvent.startTimeMillis
                }
            } ?: events
        }
    }

    /**
     * Restore found playable event, in case it was found earlier.
     */
    private fun tryFindNextPlayableEvent() {
        // Does nothing once the forward search has ended.
        val localNextTimeBoxInTime = nextTimeboxInTime ?: return
        // The first playable event found is kept, and later boxes do not replace it.
        if (nextPlayableEvent?.eventDb != null) {
            return
        }

        // The playable candidate ignores jumpableEventFilter. When the list is empty, an EventData
        // with a null event is still sent for the current box.
        val event = currentNextPlaylist.firstOrNull()
        event?.let {
            AxisLog.d(
                "$sourceId: Next playable event found with start time: ${
                    LogFormat.millisToString(
                        it.startTimeMillis
                    )
                }"
            )
        }
        val newNextPlayableEvent = EventData(event, localNextTimeBoxInTime)
        eventsListener.onNextPlayableEventSearchUpdated(newNextPlayableEvent)
        nextPlayableEvent = newNextPlayableEvent
    }

    /**
     * Restore found jumpable event, in case it was found earlier.
     */
    private fun tryFindNextJumpableEvent() {
        val nextTimeboxLocal = nextTimeboxInTime ?: return
        if (nextJumpableEvent?.eventDb != null) {
            return
        }

        // Types listed in jumpableEventFilter are removed before the first remaining event is
        // taken.
        val currentNextPlaylistFilteredForJumpStops = if (!jumpableEventFilter.isNullOrEmpty()) {
            currentNextPlaylist.filterNot { jumpableEventFilter.contains(it.uiEventType) }
        } else {
            currentNextPlaylist
        }
        val event = currentNextPlaylistFilteredForJumpStops.firstOrNull()
        event?.let {
            AxisLog.d(
                "$sourceId: Next jumpable event found with start time: ${
                    LogFormat.millisToString(
                        it.startTimeMillis
                    )
                }"
            )
        }
        val newNextJumpableEvent =
            EventData(event, nextTimeboxLocal)
        eventsListener.onNextJumpableEventSearchUpdated(newNextJumpableEvent)
        nextJumpableEvent = newNextJumpableEvent
    }

    /**
     * Restore found jumpable event, in case it was found earlier.
     */
    private fun tryFindPreviousJumpableEvent() {
        val previousTimeboxLocal = previousTimeboxInTime ?: return
        if (previousJumpableEvent?.eventDb != null) {
            return
        }

        // Same filtering as the forward case, applied to the backward playlist.
        val currentPreviousPlaylistFilteredForJumpStops = if (!jumpableEventFilter.isNullOrEmpty()) {
            currentPreviousPlaylist.filterNot { jumpableEventFilter.contains(it.uiEventType) }
        } else {
            currentPreviousPlaylist
        }
        // Takes the last remaining entry of the list.
        val event = currentPreviousPlaylistFilteredForJumpStops.lastOrNull()
        event?.let {
            AxisLog.d(
                "$sourceId: Previous jumpable event found with start time: ${
                    LogFormat.millisToString(
                        it.startTimeMillis
                    )
                }"
            )
        }
        // Only events starting inside the searched box count. A result starting at 07:59 for the
        // box 08:00–12:00 is reported as not found.
        val newPreviousJumpableEvent = if (event != null && previousTimeboxLocal.start <= event.startTimeMillis) {
            EventData(event, previousTimeboxLocal)
        } else {
            EventData(null, previousTimeboxLocal)
        }
        eventsListener.onPreviousJumpableEventSearchUpdated(newPreviousJumpableEvent)
        previousJumpableEvent = newPreviousJumpableEvent
    }

    /**
     * Drives the forward step-by-step search: each call either dispatches the box at the given
     * attempt and returns, or falls through and finishes the search.
     */
    private fun tryFindEventsInNextTimeboxInTime(attempt: Int) {
        AxisLog.d("$sourceId: Trying to find next time box in time, attempt: $attempt")
        synchronized(timeboxLock) {
            if (currentCenterTimebox != null && !isAttemptOutOfRange(attempt)) {
                // The search continues while either the jumpable or the playable event is still
                // missing.
                if (nextJumpableEvent?.eventDb == null || nextPlayableEvent?.eventDb == null) {
                    val nextTimeBoxAfterAttemptUpdateBoth = createNextTimeboxInTime(attempt)
                    if (nextTimeBoxAfterAttemptUpdateBoth != null) {
                        // Java monitors are reentrant, so the listener's own
                        // synchronized(timeboxLock) does not block while this lock is held.
                        var nextCurrentTimebox: TimeboxDb? =
                            nextTimeboxInTime?.let { cachedTimeboxDbMap[it.start] }
                        if (nextCurrentTimebox != null) {
                            nextJumpableEventFinderListener.onTimeboxFound(nextCurrentTimebox)
                            return // return early
                        } else {
                            // Runs on the next-direction executor, so it does not queue behind
                            // current or previous fetches.
                            jumpEventFinder.fetchTimebox(
                                nextTimeboxInTime,
                                timeline.millisPerPixel,
                                nextJumpableEventFinderListener,
                                nextTimeboxExecutor
                            )
                            return // return early
                        }
                    }
                }
            }
            // Reached when no current box is set, the attempt is out of range, both events are
            // found, or the next box is rejected.
            findNextTimeboxAttempt = 0

            // When the next box was rejected, nextTimeboxInTime is already null, so the timeline
            // end is reported.
            val endTime = nextTimeboxInTime?.end ?: timeline.endTime
            nextTimeboxInTime = null

            // Only a missing event gets a finished notification, and its placeholder is cleared.
            if (nextPlayableEvent?.eventDb == null) {
                nextPlayableEvent = null
                eventsListener.onNextPlayableEventSearchFinished(endTime)
            }

            if (nextJumpableEvent?.eventDb == null) {
                nextJumpableEvent = null
                eventsListener.onNextJumpableEventSearchFinished(endTime)
            }
            AxisLog.d("$sourceId: Is stopping to try find next events")
        }
    }

    /**
     * Backward counterpart of tryFindEventsInNextTimeboxInTime. It continues only while the
     * previous jumpable event is missing.
     */
    private fun tryFindEventsInPreviousTimeBoxInTime(attempt: Int) {
        AxisLog.d("$sourceId: Trying to find previous time box in time, attempt: $attempt")
        synchronized(timeboxLock) {
            if (currentCenterTimebox != null && !isAttemptOutOfRange(attempt)) {
                if (previousJumpableEvent?.eventDb == null) {
                    val previousTimeBoxAfterAttempt = createPreviousTimeboxInTime(attempt)
                    if (previousTimeBoxAfterAttempt != null) {
                        var previousCurrentTimebox: TimeboxDb? =
                            previousTimeboxInTime?.let { cachedTimeboxDbMap[it.start] }
                        if (previousCurrentTimebox != null) {
                            previousJumpableEventFinderListener.onTimeboxFound(previousCurrentTimebox)
                            return // return early
                        } else {
                            jumpEventFinder.fetchTimebox(
                                previousTimeboxInTime,
                                timeline.millisPerPixel,
                                previousJumpableEventFinderListener,
                                previousTimeBoxExecutor
                            )
                            return // return early
                        }
                    }
                }
            }
            findPreviousTimeboxAttempt = 0
            // Reports the start of the last searched box, or the timeline start when the box was
            // rejected.
            val startTime = previousTimeboxInTime?.start ?: timeline.startTime
            previousTimeboxInTime = null

            if (previousJumpableEvent?.eventDb == null) {
                previousJumpableEvent = null
                eventsListener.onPreviousJumpableEventSearchFinished(startTime)
            }

            AxisLog.d("$sourceId: Is stopping to try find previous events")
        }
    }

    /**
     * Valid attempts run from 1 to MAXIMUM_TIMEBOX_FETCH inclusive.
     */
    private fun isAttemptOutOfRange(attempt: Int): Boolean {
        if (attempt == 0 || attempt > MAXIMUM_TIMEBOX_FETCH) {
            AxisLog.d("$sourceId: No more attempts or invalid attempt ($attempt), end search.")
            return true
        }
        return false
    }

    /**
     * Example: with the current box 08:00–12:00 and attempt 2, the box is shifted two widths to
     * 16:00–20:00.
     */
    private fun createNextTimeboxInTime(attempt: Int): UiTimebox? {
        val currentTimebox: TimeboxDb = currentCenterTimebox ?: return null
        // A timebox spans four hours
        val offsetBasedOnAttempt = TimelineUtil.TIMEBOX_WIDTH_MILLIS * attempt
        val newTimebox =
            UiTimebox(
                currentTimebox.startTimeMillis + offsetBasedOnAttempt,
                currentTimebox.endTimeMillis + offsetBasedOnAttempt
            )
        // Stored as well as returned, so the listener callbacks and onTimeboxFetched see the new
        // target.
        nextTimeboxInTime = when {
            // The box is rejected when it starts after the timeline end or its start is recorded
            // as faulty.
            timeline.endTime < newTimebox.start || faultyTimeboxStartTimes.contains(newTimebox.start) -> {
                AxisLog.d("$sourceId: Next time box in time is faulty or in the future, end search.")
                null
            }

            else -> newTimebox
        }
        return nextTimeboxInTime
    }

    /**
     * Example: with the current box 08:00–12:00 and attempt 1, the box is 04:00–08:00.
     */
    private fun createPreviousTimeboxInTime(attempt: Int): UiTimebox? {
        val currentTimebox: TimeboxDb = currentCenterTimebox ?: return null
        // A timebox spans four hours
        val offsetBasedOnAttempt = TimelineUtil.TIMEBOX_WIDTH_MILLIS * attempt
        val newTimebox =
            UiTimebox(
                currentTimebox.startTimeMillis - offsetBasedOnAttempt,
                currentTimebox.endTimeMillis - offsetBasedOnAttempt
            )
        previousTimeboxInTime = when {
            // The box is rejected when it ends before the timeline start or its start is recorded
            // as faulty.
            timeline.startTime > newTimebox.end || faultyTimeboxStartTimes.contains(newTimebox.start) -> {
                AxisLog.d("$sourceId: Previous time box in time is faulty or in the past, end search.")
                null
            }

            else -> newTimebox
        }
        return previousTimeboxInTime
    }

    /**
     * Both bounds are exclusive, so a center exactly at the box start counts as outside.
     */
    private fun isCenterWithinTimebox(timebox: TimeboxDb): Boolean =
        timeline.centerTime < timebox.endTimeMillis && timeline.centerTime > timebox.startTimeMillis

    /**
     * Receives the refetch triggered by the DONE status. Only its onTimeboxFound acts.
     */
    private class CurrentTimeboxFetchListener(
        private val eventsProvider: EventsProvider,
        private val uiTimebox: UiTimebox
    ) : EventFinder.EventFinderListener {
        override fun onEventToPlayFound(eventToPlay: EventDb?) {
            // Only the fetched timebox is of interest here
        }

        override fun onTimeboxFound(timeboxDb: TimeboxDb?) {
            synchronized(eventsProvider.timeboxLock) {
                if (timeboxDb != null) {
                    // Cache the timebox to be able to restore it for a current time-cursor
                    eventsProvider.cachedTimeboxDbMap[timeboxDb.startTimeMillis] = timeboxDb
                    // A box refetched after the center has moved away is only cached, and no
                    // search restarts.
                    if (eventsProvider.isCenterWithinTimebox(timeboxDb)) {
                        // If we are still inside the affected timebox, reset search for previous and next events
                        eventsProvider.initiateSearchForJumpableEvents(timeboxDb, uiTimebox)
                    }
                }
            }
        }

        override fun onScrubEventFound(scrubEvent: EventDb?) {
            // Only the fetched timebox is of interest here
        }
    }

    /**
     * Forward step: each fetched or cached box is searched, then the next box is tried.
     */
    private class NextJumpableEventFinderListener(
        private val eventsProvider: EventsProvider,
        private val eventSource: EventSource
    ) : JumpPlayListFinderListener() {

        override fun onTimeboxFound(timeboxDb: TimeboxDb?) {
            synchronized(eventsProvider.timeboxLock) {
                // The search has ended meanwhile, so the result is ignored.
                val nextTimebox = eventsProvider.nextTimeboxInTime ?: return
                timeboxDb?.let { eventsProvider.cachedTimeboxDbMap[it.startTimeMillis] = it }
                // A box that could not be fetched is replaced by a placeholder from the target
                // slot, so the search can still query it.
                val timebox = timeboxDb ?: TimeboxDb(
                    Timebox(
                        nextTimebox.start,
                        nextTimebox.end,
                        nextTimebox.end > eventsProvider.timeline.endTime,
                        eventsProvider.timeline.millisPerPixel
                    ),
                    eventSource
                )
                // Search from the center time when it lies within the timebox, otherwise from the timebox start
                eventsProvider.jumpEventFinder.findForwardPlaylistFilteredAsync(
                    max(timebox.startTimeMillis, eventsProvider.timeline.centerTime),
                    min(timebox.endTimeMillis, eventsProvider.timeline.endTime),
                    true,
                    EventFinder.NO_FILTER,
                    this,
                    true
                )
            }
        }

        /**
         * Only the latest box's events stay in the playlist, and the first event found is already
         * stored in nextPlayableEvent or nextJumpableEvent.
         */
        override fun onJumpStopsFound(eventsToPlay: List<EventDb>?, startTime: Long) {
            eventsProvider.currentNextPlaylist.clear()
            eventsProvider.filterOutCenterEvent(eventsToPlay)?.let { eventsProvider.currentNextPlaylist.addAll(it) }
            eventsProvider.tryFindNextPlayableEvent()
            eventsProvider.tryFindNextJumpableEvent()
            // Continue with the following timebox; the search ends once both events are found
            eventsProvider.findNextTimeboxAttempt++
            eventsProvider.tryFindEventsInNextTimeboxInTime(eventsProvider.findNextTimeboxAttempt)
        }
    }

    /**
     * Backward step: mirrors NextJumpableEventFinderListener over earlier boxes.
     */
    private class PreviousJumpableEventFinderListener internal constructor(
        private val eventsProvider: EventsProvider,
        private val eventSource: EventSource
    ) : JumpPlayListFinderListener() {
        override fun onTimeboxFound(timeboxDb: TimeboxDb?) {
            synchronized(eventsProvider.timeboxLock) {
                val previousTimebox = eventsProvider.previousTimeboxInTime ?: return
                timeboxDb?.let { eventsProvider.cachedTimeboxDbMap[it.startTimeMillis] = it }
                val timebox = timeboxDb ?: TimeboxDb(
                    Timebox(
                        previousTimebox.start,
                        previousTimebox.end,
                        previousTimebox.end > eventsProvider.timeline.endTime,
                        eventsProvider.timeline.millisPerPixel
                    ),
                    eventSource
                )
                // Search up to the center time when it lies within the timebox, otherwise up to the timebox end
                eventsProvider.jumpEventFinder.findBackwardPlaylistFilteredAsync(
                    max(timebox.startTimeMillis, eventsProvider.timeline.startTime),
                    min(timebox.endTimeMillis, eventsProvider.timeline.centerTime - EVENT_START_TIME_MARGIN_MILLIS),
                    false,
                    EventFinder.NO_FILTER,
                    this,
                    timebox.isPartial
                )
            }
        }

        /**
         * Refills the backward playlist from this box and updates the previous event before
         * stepping to an earlier box.
         */
        override fun onJumpStopsFound(eventsToPlay: List<EventDb>?, startTime: Long) {
            eventsProvider.currentPreviousPlaylist.clear()
            eventsProvider.filterOutCenterEvent(eventsToPlay)?.let { eventsProvider.currentPreviousPlaylist.addAll(it) }
            eventsProvider.tryFindPreviousJumpableEvent()
            // Continue with the preceding timebox; the search ends once an event is found
            eventsProvider.findPreviousTimeboxAttempt++
            eventsProvider.tryFindEventsInPreviousTimeBoxInTime(eventsProvider.findPreviousTimeboxAttempt)
        }
    }

    /**
     * Both result callbacks store the event and clear the in-flight flag, so either one ends a
     * scrub search.
     */
    private class ScrubEventFinderListener internal constructor(private val eventsProvider: EventsProvider) :
        EventFinder.EventFinderListener {
        override fun onEventToPlayFound(eventToPlay: EventDb?) {
            synchronized(eventsProvider.scrubEventFinderLock) {
                eventsProvider.scrubEvent = eventToPlay
                eventsProvider.isFindingScrubEvent = false // allow next scrubbing request
            }
        }

        override fun onTimeboxFound(timeboxDb: TimeboxDb?) {
            // As scrubbing just relies on fetching the latest event, we dont need to care about timeboxes
        }

        override fun onScrubEventFound(scrubEvent: EventDb?) {

            synchronized(eventsProvider.scrubEventFinderLock) {
                eventsProvider.scrubEvent = scrubEvent
                eventsProvider.isFindingScrubEvent = false // allow next scrubbing request

            }
        }
    }

    companion object {
        /**
         * Gap in millis left before the center time when searching for a previous jump stop.
         */
        private const val EVENT_START_TIME_MARGIN_MILLIS = 2000
        /**
         * Orders events by uiEventType only and ignores time.
         */
        private val DEFAULT_EVENT_PRIORITY_COMPARATOR =
            Comparator { event1: EventDb, event2: EventDb ->
                event1.uiEventType.compareTo(event2.uiEventType)
            }
        /**
         * Orders events by ascending start time.
         */
        private val DEFAULT_START_TIME_PRIORITY_COMPARATOR =
            Comparator { event1: EventDb, event2: EventDb ->
                event1.startTimeMillis.compareTo(event2.startTimeMillis)
            }
        /**
         * Process-wide, so cached timeboxes outlive any single provider and survive invalidate.
         */
        private val timeboxCaches: MutableMap<String, MutableMap<Long, TimeboxDb>> = ConcurrentHashMap()

        // Safety limit for max attempts to find a timebox in time.
        private const val MAXIMUM_TIMEBOX_FETCH = 42

        /**
         * Returns the existing map for the key, or creates an empty ConcurrentHashMap and
         * registers it.
         */
        private fun timeboxCache(key: String): MutableMap<Long, TimeboxDb> {
            var cache = timeboxCaches[key]
            if (cache == null) {
                cache = ConcurrentHashMap()
                timeboxCaches[key] = cache
            }
            return cache
        }
    }
}
