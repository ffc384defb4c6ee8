/*
 * Calls FetchTimebox directly against the pinned HTTPS mock server and checks the events it
 * attaches to a Timebox. Responses are queued in order instead of being served by a dispatcher.
 * The events appear asynchronously, so awaitEvents polls the timebox on the test thread without
 * running the main looper. Recording JSON is built by recording() in the server's text time
 * format, in UTC.
 */
package com.dortedex.acs.video

import com.dortedex.acs.video.playback.timeline.FetchTimebox
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.Timebox
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Playback's timebox fetch asks the server for the camera's recordings in the timebox and lays
 * them on the timeline as events (kept in the timeline store), dropping encodings it can't play.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackTimelineTest {

    /**
     * UTC with seven fraction digits, as the server's times are written; the times formatted here
     * fall on whole minutes.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSS", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The tests use encoding 1 for recordings that must reach the timeline and 2 for one that must
     * be dropped.
     */
    private fun recording(id: String, start: Long, end: Long, encoding: Int) = """
        {"SequenceId":{"Id":"$id"},"CameraId":{"Id":"cam-entrance"},"IsOngoing":false,
         "SequenceStartTime":"${format.format(start)}","TriggerTime":"${format.format(start)}",
         "StartTime":"${format.format(start)}","EndTime":"${format.format(end)}",
         "RecordingTrigger":1,"VideoEncoding":$encoding,"Resolution":"1920x1080","FrameRate":30,"AudioFormat":1}"""

    @Test
    fun playbackLaysTheRecordingsOfTheTimeboxOnTheTimeline() {
        PinnedHttpsServer().use { https ->
            val hour = 3_600_000L
            val start = 1_768_032_000_000L // 2026-01-10 08:00 UTC
            // The mjpeg recording lies inside the timebox, yet it must be missing from the events,
            // so its encoding alone excludes it.
            https.server.enqueue(MockResponse().setBody("""{"Recordings":[
                ${recording("rec-1", start, start + 15 * 60_000, 1)},
                ${recording("rec-2", start + hour, start + hour + 5 * 60_000, 1)},
                ${recording("rec-mjpeg", start + 30 * 60_000, start + 40 * 60_000, 2)}],
                "ContainsLastRecording":true}"""))
            val fetch = FetchTimebox(PinnedHttpsServer.camera(), https.system())
            val timebox = Timebox(start, start + 2 * hour, false, 100f)

            fetch.fetch(timebox)

            // Throws on null if no request arrives within five seconds.
            val request = https.server.takeRequest(5, TimeUnit.SECONDS)!!
            assertTrue(request.path, request.path!!.endsWith("/GetRecordings"))
            val events = awaitEvents(timebox)
            // Sorted by start so the check does not depend on the order in which events are
            // stored.
            assertEquals(listOf(start to start + 15 * 60_000, start + hour to start + hour + 5 * 60_000),
                events.map { it.startTimeMillis to it.endTimeMillis }.sortedBy { it.first })
        }
    }

    @Test
    fun recordingTimesKeepTheirFractionOfASecond() {
        PinnedHttpsServer().use { https ->
            val start = 1_768_032_000_000L // 2026-01-10 08:00 UTC
            https.server.enqueue(MockResponse().setBody("""{"Recordings":[
                {"SequenceId":{"Id":"rec-1"},"CameraId":{"Id":"cam-entrance"},"IsOngoing":false,
                 "SequenceStartTime":"2026-01-10 08:00:00.2500000","TriggerTime":"2026-01-10 08:00:00.2500000",
                 "StartTime":"2026-01-10 08:00:00.2500000","EndTime":"2026-01-10 08:15:00.7500000",
                 "RecordingTrigger":1,"VideoEncoding":1,"Resolution":"1920x1080","FrameRate":30,"AudioFormat":1}],
                "ContainsLastRecording":true}"""))
            val timebox = Timebox(start, start + 3_600_000L, false, 100f)

            FetchTimebox(PinnedHttpsServer.camera(), https.system()).fetch(timebox)

            // The fractions .25 s and .75 s must survive as +250 ms and +750 ms rather than be cut
            // to whole seconds.
            assertEquals(listOf(start + 250 to start + 15 * 60_000 + 750),
                awaitEvents(timebox).map { it.startTimeMillis to it.endTimeMillis })
        }
    }

    /**
     * Waits up to five seconds for events. On timeout it returns an empty list, so the caller's
     * assertEquals shows the difference.
     */
    private fun awaitEvents(timebox: Timebox): List<EventDb> {
        val deadline = System.currentTimeMillis() + 5000
        while (timebox.events.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        return timebox.events.orEmpty()
    }
}
