/*
 * Drives a TimelineView under Robolectric through loading, event lookup, bar drawing, axis ticks,
 * touch and playback. The view is laid out at 1000 by 100 pixels. Tests that load data give the
 * timeline a TimeboxResource. Recordings stores its recordings and finishes each box inside fetch.
 * Loading only collects the boxes so the test can finish them later. After updateUiTimeboxes or a
 * provider request, results come back through the main looper, which Robolectric runs only when
 * idled. That is why waitFor and the explicit idles are needed. setUp must run before anything
 * touches the timeline store, and tearDown stops work so it cannot reach later tests.
 */
package com.dortedex.lib.timeline

import android.app.Application
import android.os.Looper
import android.view.View
import com.dortedex.lib.timeline.content.TimeIntervalMarkers
import com.dortedex.lib.timeline.content.UiTimebox
import com.dortedex.lib.timeline.data.EventData
import com.dortedex.lib.timeline.listeners.EventsListener
import com.dortedex.lib.timeline.listeners.TimeChangedListener
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener
import android.view.MotionEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The playback timeline: recordings of a camera are loaded into its timeboxes through a
 * TimeboxResource (as the app's FetchTimebox does: store them, then finish the box), and the
 * EventProvider finds the event to play next from the timeline's center.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TimelineTest {
    /**
     * The one camera lane the loading tests use. Status checks such as
     * getCurrentTimeboxStatus(source) ask for this lane, so they see the boxes Recordings fills.
     */
    private val source = EventSource("camera-1", 0)
    private lateinit var timeline: TimelineView
    /**
     * Stays null unless findsTheNextEventAfterTheCenter sets it, which is why tearDown uses a safe
     * call.
     */
    private var eventProvider: EventProvider? = null

    /** Serves the recordings of one camera from a list, the way FetchTimebox serves the server's. */
    private inner class Recordings(private val events: List<Triple<String, Long, Long>>) : TimeboxResource {
        /**
         * Keeps only recordings whose start lies in [timebox.start, timebox.end). A recording that
         * runs past the end of a box is therefore stored once, in the box it starts in. The events
         * are set on the box and saved first, and FetchTimeboxTask runs last. When the box is
         * finished, its recordings are already stored.
         */
        override fun fetch(timebox: Timebox) {
            val timeboxDb = TimeboxDb(timebox, eventSource)
            // Example: in findsTheNextEventAfterTheCenter, the box starting at boxStart keeps both
            // recordings. They start 30 and 130 minutes into a box four hours wide.
            val eventDbs = events.filter { it.second >= timebox.start && it.second < timebox.end }.map {
                // The start and end are passed twice and every other figure is fixed. Recordings
                // built here differ only in id and times.
                EventDb(it.first, it.second, it.third, it.second, it.third, UiEventType.PRIO_3, timeboxDb, 640, 480, 25)
            }
            timebox.setEvents(eventDbs)
            timeboxDb.save()
            EventDb.save(eventDbs)
            FetchTimeboxTask().fetchTimebox(this, timebox, true)
        }

        /**
         * The class is inner so it can hand back the test's source. That makes Recordings and the
         * status waits refer to the same lane.
         */
        override fun getEventSource(): EventSource = source
    }

    /** Keeps a lane's timeboxes loading until the test finishes them. */
    private class Loading(private val lane: EventSource) : TimeboxResource {
        /**
         * A copy-on-write list lets the test scan it in waitFor and first { } while fetch adds
         * boxes, without a ConcurrentModificationException.
         */
        val boxes: MutableList<Timebox> = CopyOnWriteArrayList()

        /**
         * Never finishes the box. It stays LOADING until the test calls done() on it or passes it
         * to Recordings.fetch.
         */
        override fun fetch(timebox: Timebox) {
            boxes.add(timebox)
        }

        override fun getEventSource(): EventSource = lane
    }

    /**
     * Ignores every callback. Tests use it as it is, or delegate to it with "by" and override the
     * one callback they record.
     */
    private val noEvents = object : EventsListener {
        override fun onCenterTimeEventUpdated(eventDb: EventDb?) {}
        override fun onNextPlayableEventSearchUpdated(eventData: EventData) {}
        override fun onNextPlayableEventSearchFinished(latestSearchTime: Long) {}
        override fun onNextJumpableEventSearchUpdated(eventData: EventData) {}
        override fun onNextJumpableEventSearchFinished(latestSearchTime: Long) {}
        override fun onPreviousJumpableEventSearchUpdated(eventData: EventData) {}
        override fun onPreviousJumpableEventSearchFinished(earliestSearchTime: Long) {}
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Registers TimelineProvider under the authority built from the package name plus
        // ".timeline", before the view or any save touches the store.
        Robolectric.setupContentProvider(TimelineProvider::class.java, "${app.packageName}.timeline")
        // ContextInfo gets the application before the TimelineView is created on the next line.
        ContextInfo.setContext(app)
        timeline = TimelineView(app)
        // Exact 1000 by 100 pixel measure and layout. The tests' pixel-to-time figures and their
        // touches at y = 50 depend on this size.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        timeline.layout(0, 0, 1000, 100)
    }

    @After
    fun tearDown() {
        eventProvider?.cleanup()
        // Cancels the timeline's timebox work so it does not run on into the next test.
        timeline.cancelTimeboxes()
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Otherwise it sleeps
     * 10 ms and idles the main looper so posted callbacks run, then checks again. It fails, naming
     * the wait, once ten seconds have passed.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun findsTheNextEventAfterTheCenter() {
        // Two hours into a four-hour timebox two days back: one recording before the center, one
        // ten minutes after it.
        val boxStart = TimelineUtil.findTimeboxStart(System.currentTimeMillis()) - 2 * 24 * 3_600_000L
        // Subtracting 48 hours keeps boxStart on a box boundary for four-hour boxes, since 48 is a
        // multiple of 4. The center is 120 minutes into the box, between "before" (30 to 40
        // minutes) and "next" (130 to 135).
        val center = boxStart + 2 * 3_600_000L
        timeline.centerTime = center
        timeline.addTimeboxResource(Recordings(listOf(
            Triple("before", boxStart + 30 * 60_000L, boxStart + 40 * 60_000L),
            Triple("next", center + 10 * 60_000L, center + 15 * 60_000L))))
        // The requests reach Recordings.fetch, which finishes each box within the same call.
        timeline.updateUiTimeboxes(false)
        waitFor("the timebox") { timeline.getCurrentTimeboxStatus(source) == TimeboxStatus.DONE }

        // Only the lane and the timeline are given; the other five arguments are null.
        val provider = EventProvider(source, timeline, null, null, null, null, null)
        eventProvider = provider
        // The test does not read the result on return. It polls currentEvent instead.
        provider.findNextEventAsync()
        waitFor("the next event") { provider.currentEvent != null }

        // "before" ends 80 minutes ahead of the center, so the first event starting after the
        // center is "next", ten minutes on.
        assertEquals("next", provider.currentEvent.id)
        assertEquals(center + 10 * 60_000L, provider.currentEvent.startTimeMillis)
    }

    @Test
    fun anInvalidatedEventsProviderLooksUpNoScrubEventWhileTheTimelineIsDragged() {
        val boxStart = TimelineUtil.findTimeboxStart(System.currentTimeMillis()) - 2 * 24 * 3_600_000L
        timeline.centerTime = boxStart + 2 * 3_600_000L
        // One recording runs from 60 to 180 minutes into the box, so it covers the center at 120
        // minutes.
        timeline.addTimeboxResource(Recordings(listOf(Triple("rec", boxStart + 3_600_000L, boxStart + 3 * 3_600_000L))))
        timeline.updateUiTimeboxes(false)
        waitFor("the timebox") { timeline.getCurrentTimeboxStatus(source) == TimeboxStatus.DONE }
        // Invalidated before the drag starts. The test checks it never receives a scrub event.
        val invalidated = EventsProvider(source, eventsListener = noEvents, timeline = timeline)
        invalidated.invalidate()
        // A live provider on the same lane. Its scrub event shows the drag does trigger lookups.
        val current = EventsProvider(source, eventsListener = noEvents, timeline = timeline)

        val down = 1_000L
        // Down at x 400, then moves to 450 and 500. The finger is never lifted, so the timeline is
        // still being dragged during the waits below.
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400f, 50f, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 450f, 50f, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 500f, 50f, 0))
        waitFor("the scrub event") { current.scrubEvent != null }
        // A further 200 ms and an idle give any late lookup for the invalidated provider time to
        // arrive before the check.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Stopped before the assert so it no longer reacts to the timeline.
        current.invalidate()

        assertNull(invalidated.scrubEvent)
    }

    @Test
    fun anEventsProviderReportsTheCenterEventOnceTheCenterTimeboxHasLoaded() {
        val boxStart = TimelineUtil.findTimeboxStart(System.currentTimeMillis()) - 2 * 24 * 3_600_000L
        timeline.centerTime = boxStart + 2 * 3_600_000L
        // With Loading, the box stays LOADING until the test fills it further down.
        val lane = Loading(source)
        timeline.addTimeboxResource(lane)
        timeline.updateUiTimeboxes(false)
        waitFor("the timebox to load") { timeline.getCurrentTimeboxStatus(source) == TimeboxStatus.LOADING }
        val centerEvents = CopyOnWriteArrayList<EventDb?>()
        // Delegates every callback to noEvents except the center event. Each center report, null
        // included, goes into the copy-on-write list.
        val provider = EventsProvider(source, eventsListener = object : EventsListener by noEvents {
            override fun onCenterTimeEventUpdated(eventDb: EventDb?) {
                centerEvents.add(eventDb)
            }
        }, timeline = timeline)
        // The request is made while the center box is still loading.
        provider.requestEvents()
        // The lookup comes back while the timebox is still loading.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        // Finishes the box starting at boxStart only now, after the first lookup. This is the box
        // holding the center at boxStart plus two hours.
        Recordings(listOf(Triple("rec", boxStart + 3_600_000L, boxStart + 3 * 3_600_000L)))
            .fetch(lane.boxes.first { it.start == boxStart })
        waitFor("the center event") { centerEvents.isNotEmpty() }
        provider.invalidate()

        // Only the last report is checked. Reports made while the box was loading do not decide
        // the result, but the one after loading must name the recording covering the center.
        assertEquals("rec", centerEvents.last()?.id)
    }

    @Test
    fun aRequestedTimeboxIsReportedWhenItsOwnLaneIsDoneNotAnotherLane() {
        val boxStart = TimelineUtil.findTimeboxStart(System.currentTimeMillis()) - 2 * 24 * 3_600_000L
        timeline.centerTime = boxStart + 2 * 3_600_000L
        val requested = Loading(source)
        // A second lane on another camera. Its boxes can have the same start times as the
        // requested lane's.
        val other = Loading(EventSource("camera-2", 0))
        timeline.addTimeboxResource(requested)
        timeline.addTimeboxResource(other)
        timeline.updateUiTimeboxes(false)
        // Both lanes have been asked for a box starting at boxStart before the listener is added,
        // so earlier fetches are not recorded.
        waitFor("both lanes' timeboxes") {
            requested.boxes.any { it.start == boxStart } && other.boxes.any { it.start == boxStart }
        }
        val fetched = mutableListOf<UiTimebox>()
        timeline.addTimeboxStatusChangedListener(object : TimeboxStatusChangedListener {
            override fun onTimeboxStatusChanged(uiTimebox: UiTimebox) {}

            override fun onTimeboxFetched(uiTimebox: UiTimebox) {
                fetched.add(uiTimebox)
            }
        })
        // Requests the single box from boxStart to one timebox width later, for source only.
        timeline.requestATimeBox(boxStart, boxStart + TimelineUtil.TIMEBOX_WIDTH_MILLIS, timeline.endTime, false, source)

        // The other lane's box with the same start is done first.
        other.boxes.first { it.start == boxStart }.done()
        // Runs whatever the other lane's done() posts, before the requested box is finished.
        shadowOf(Looper.getMainLooper()).idle()
        val box = requested.boxes.first { it.start == boxStart }
        box.done()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one report, for the requested lane's box. A report for the other lane, or a
        // second report, would fail the equality.
        assertEquals(listOf(box), fetched)
    }

    @Test
    fun eventsOfOneKindCloserThanAPixelAreDrawnAsOne() {
        // Ten minutes are 100 pixels wide, so one pixel is 6 seconds.
        val box = Timebox(0, 14_400_000, false, 100f)
        val db = TimeboxDb(box, source)
        // a (0 to 60 s) and b (65 to 120 s) are both PRIO_3 and 5 s apart, under one pixel, so
        // they form one bar from 0 to 120 000. c and d are PRIO_5 and 20 s apart, over three
        // pixels, so they stay separate. b and c are only 1 s apart but differ in type, so they
        // are not joined.
        box.setEvents(listOf(
            EventDb("a", 0, 60_000, 0, 60_000, UiEventType.PRIO_3, db, 0, 0, 0),
            EventDb("b", 65_000, 120_000, 65_000, 120_000, UiEventType.PRIO_3, db, 0, 0, 0),
            EventDb("c", 121_000, 180_000, 121_000, 180_000, UiEventType.PRIO_5, db, 0, 0, 0),
            EventDb("d", 200_000, 260_000, 200_000, 260_000, UiEventType.PRIO_5, db, 0, 0, 0)))

        box.createUiEvents()

        val bars = box.uiEvents.map { Triple(it.type, it.start, it.end) }
        assertEquals(listOf(
            Triple(UiEventType.PRIO_3, 0L, 120_000L),
            Triple(UiEventType.PRIO_5, 121_000L, 180_000L),
            Triple(UiEventType.PRIO_5, 200_000L, 260_000L)), bars)
    }

    @Test
    fun centerStopsAtTheEndAndReportsItOnce() {
        var endReached = 0
        val times = mutableListOf<Long>()
        timeline.addTimeChangedListener(object : TimeChangedListener {
            override fun onTimeChanged(timeInMillis: Long) {
                times.add(timeInMillis)
            }

            override fun onEndTimeReached() {
                endReached++
            }
        })
        // Fixes endTime before the test reads it on the next line.
        timeline.updateEndTime(false)
        val end = timeline.endTime

        timeline.centerTime = end + 60_000
        // Both values beyond the end are clamped to it. The end is reported once, not once per
        // assignment.
        timeline.centerTime = end + 120_000

        assertEquals(end, timeline.centerTime)
        assertTrue(timeline.isAtEndTime())
        assertEquals(1, endReached)
        // The last reported time is the clamped end, not the requested end + 120 000.
        assertEquals(listOf(end), times.takeLast(1))

        // Stepping back one second leaves the end. Crossing it again with end + 1 reports a second
        // time.
        timeline.centerTime = end - 1_000
        assertEquals(end - 1_000, timeline.centerTime)
        timeline.centerTime = end + 1
        assertEquals(2, endReached)
    }

    @Test
    fun axisTicksFallOnWholeStepsOfTheTimeZone() {
        val utc = TimeZone.getTimeZone("UTC")
        // One hour over 1000 pixels, ticks at least 80 pixels apart: 5 minutes is 83 pixels.
        val start = 1_700_000_123_000L
        // 3 600 ms per pixel spreads an hour over 1000 pixels. A five-minute step is then 300 000
        // / 3 600, about 83 pixels, just over the 80 minimum.
        val markers = TimeIntervalMarkers(start, start + 3_600_000, 3_600f, 80f, utc)

        assertEquals(5 * 60_000L, markers.stepMillis)
        assertTrue(markers.times.all { it % (5 * 60_000L) == 0L && it in start..start + 3_600_000 })
        // start is 123 s past a whole five minutes. The first tick is 277 s after it and the last
        // is 23 s before the end, which gives 12 ticks.
        assertEquals(12, markers.times.size)
        // The first tick, at 1 700 000 400 000 ms, reads 22:20 in UTC.
        assertEquals("22:20", markers.labels.first())
    }

    @Test
    fun dayTicksStayOnLocalMidnightsAcrossTheEndOfSummerTime() {
        val stockholm = TimeZone.getTimeZone("Europe/Stockholm")
        // Oct 22 noon to Oct 29 noon 2026; summer time ends on the 25th. A day is 100 pixels.
        val markers = TimeIntervalMarkers(1_792_663_200_000L, 1_793_271_600_000L, 864_000f, 80f, stockholm)

        assertEquals(24 * 3_600_000L, markers.stepMillis)
        // One tick each local midnight from Oct 23 to Oct 29, each with its own date.
        assertEquals(7, markers.times.size)
        // Distinct labels mean no two ticks fall on the same local date after the clocks change.
        assertEquals(markers.labels.distinct(), markers.labels)
    }

    @Test
    fun draggingMovesBackInTimeAndReportsTheInteraction() {
        val events = mutableListOf<String>()
        timeline.addTimelineUserInteractionListener(object : TimelineUserInteractionListener {
            override fun onUserInteractionStarted() {
                events.add("started")
            }

            override fun onTimelineStopped() {
                events.add("stopped")
            }

            override fun onTimelineZoomed() {
                events.add("zoomed")
            }

            override fun onTimelineClick(startInMillis: Long, endInMillis: Long) {
                events.add("click")
            }

            override fun onTimelineScrolled(scrollDistance: Int) {}
        })
        // Six hours before the end leaves room to move in time without reaching the end.
        val start = timeline.endTime - 6 * 3_600_000L
        timeline.centerTime = start

        // The finger moves 100 pixels to the right: one hour over 1000 pixels makes 6 minutes.
        val down = 1_000L
        // Down at x 400, then moves to 450 and 500 within 200 ms of the down time.
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400f, 50f, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 450f, 50f, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 500f, 50f, 0))
        // Still true while the finger is down and no UP has arrived.
        assertTrue(timeline.isUserInteractionOngoing)
        // The finger rests before it lifts, so there is no fling.
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 1_900, MotionEvent.ACTION_MOVE, 500f, 50f, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 2_000, MotionEvent.ACTION_UP, 500f, 50f, 0))

        // Exactly a start and a stop. A click or zoom report, or a second stop, would fail.
        assertEquals(listOf("started", "stopped"), events)
        assertEquals(false, timeline.isUserInteractionOngoing)
        // The first move takes up the touch slop, so the center moved by at most the drag.
        assertTrue(timeline.centerTime < start && timeline.centerTime >= start - 6 * 60_000L)
    }

    @Test
    fun aFlingGlidesOnAndReportsTheStopWhenItComesToRest() {
        var stopped = 0
        timeline.addTimelineUserInteractionListener(object : TimelineUserInteractionListener {
            override fun onUserInteractionStarted() {}
            override fun onTimelineStopped() {
                stopped++
            }
            override fun onTimelineZoomed() {}
            override fun onTimelineClick(startInMillis: Long, endInMillis: Long) {}
            override fun onTimelineScrolled(scrollDistance: Int) {}
        })
        val start = timeline.endTime - 6 * 3_600_000L
        timeline.centerTime = start

        // A quick swipe to the left, 300 pixels in 60 ms, moves forward in time.
        val down = 1_000L
        // Moves from x 700 to 600, 500 and 400 at 20, 40 and 60 ms: 100 pixels every 20 ms, fast
        // enough to fling.
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 700f, 50f, 0))
        for (step in 1..3) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * step, MotionEvent.ACTION_MOVE, 700f - 100f * step, 50f, 0))
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 400f, 50f, 0))
        // Read right at the lift, before the fling moves the center further.
        val afterDrag = timeline.centerTime
        // No stop yet, because the fling is still under way after the UP.
        assertEquals(0, stopped)

        val deadline = System.currentTimeMillis() + 10_000
        // Advances the looper clock 20 ms at a time until the stop is reported or ten seconds of
        // wall time pass.
        while (stopped == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }

        assertEquals(1, stopped)
        // A left swipe moves forward in time, and the fling carries the center further the same
        // way.
        assertTrue(timeline.centerTime > afterDrag)
        assertEquals(false, timeline.isUserInteractionOngoing)
    }

    @Test
    fun playbackMovesTheCenterWithTheFramesAndStopsWhenTheyDo() {
        var animationStopped = 0
        // Only the animation stop is counted; the listener's other callbacks keep their default
        // bodies.
        timeline.addTimeChangedListener(object : TimeChangedListener {
            override fun onTimelineAnimationStopped() {
                animationStopped++
            }
        })
        val start = timeline.endTime - 3_600_000L
        timeline.centerTime = start

        // One second of video at 25 frames a second, as the player reports it after the first frame.
        timeline.setCenterTimeSyncronizedAnimation(0)
        // Twenty-five frames, each 40 ms apart both in looper time and in the reported position.
        // The last one reports 1 000 ms.
        for (frame in 1..25) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40))
            timeline.setCenterTimeSyncronizedAnimation(frame * 40L)
        }
        // Two further seconds with no frames, so the movement can come to rest.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2_000))

        // The movement may pause while it waits for frames; after the last frame it comes to rest.
        assertTrue(animationStopped >= 1)
        val moved = timeline.centerTime - start
        // The upper bound allows 80 ms, two frame intervals of 40 ms, beyond the last reported 1
        // 000 ms.
        assertTrue("moved $moved ms", moved in 1_000L..1_080L)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1_000))
        // Another idle second leaves the center where it came to rest.
        assertEquals(start + moved, timeline.centerTime)
    }
}
