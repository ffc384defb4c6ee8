package com.dortedex.acs.video

import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.playback.PlaybackPagerActivity
import com.dortedex.lib.streaming.TestStreams
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.lib.timeline.TimelineProvider
import com.dortedex.lib.timeline.TimelineView
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Playback's jump to the next event: playback opened at a time inside one recording (as a
 * notification opens it) asks for that recording's stream; the jump-to-next button then moves the
 * timeline to the start of the next recording and asks for its stream. After a jump, playback holds
 * the first frame of the recording it landed on and offers Play, which plays that recording. Jumps
 * back and forth land on each recording in turn: the timeline's move to a recording ends where its
 * first frame pins it, and the recordings to jump to are then looked up from there.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackJumpTest {

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSSS", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val urlFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun recording(id: String, start: Long, end: Long) = """
        {"SequenceId":{"Id":"$id"},"CameraId":{"Id":"cam-entrance"},"IsOngoing":false,
         "SequenceStartTime":"${format.format(start)}","TriggerTime":"${format.format(start)}",
         "StartTime":"${format.format(start)}","EndTime":"${format.format(end)}",
         "RecordingTrigger":1,"VideoEncoding":1,"Resolution":"1920x1080","FrameRate":30,"AudioFormat":1}"""

    @Test
    fun jumpToNextMovesToTheNextRecordingAndRequestsItsStream() {
        val hour = 3_600_000L
        val first = (System.currentTimeMillis() / hour - 3) * hour
        val second = first + hour
        PinnedHttpsServer().use { https ->
            val streams = Collections.synchronizedList(mutableListOf<String>())
            // Formatted here, not in dispatch: the server answers the timeboxes' requests on several threads at once,
            // and the shared SimpleDateFormat is not thread-safe (one recording would get the other's times).
            val recordings = """{"Recordings":[
                ${recording("rec-1", first, first + 10 * 60_000)},
                ${recording("rec-2", second, second + 5 * 60_000)}],"ContainsLastRecording":true}"""
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when {
                    request.path!!.endsWith("/GetRecordings") -> MockResponse().setBody(recordings)
                    request.path!!.startsWith("/Acs/Streaming/") -> MockResponse().setResponseCode(404).also { streams += request.path!! }
                    else -> MockResponse().setResponseCode(404)
                }
            }
            // As a notification opens playback of its camera at its time.
            val controller = openPlayback(https, first + 5 * 60_000)
            try {
                val activity = controller.get()
                val timeline = activity.findViewById<TimelineView>(R.id.timeline)
                val jumpNext = activity.findViewById<DynamicToolbar>(R.id.bottom_toolbar).menu.findItem(R.id.video_jump_to_next)
                await { streams.any { it.contains("start=${urlFormat.format(first)}") } && jumpNext.isTappable() }

                jumpNext.actionView!!.performClick()
                await { streams.any { it.contains("start=${urlFormat.format(second)}") } && abs(timeline.centerTime - second) < 1000 }
                val stream = streams.last()
                assertTrue(stream, stream.startsWith("/Acs/Streaming/Video/Playback/Matroska/?camera=cam-entrance&") &&
                    stream.contains("&end=${urlFormat.format(second + 5 * 60_000)}"))
                assertTrue("center ${timeline.centerTime}", abs(timeline.centerTime - second) < 1000)
            } finally {
                controller.pause().stop().destroy()
            }
        }
    }

    @Test
    fun playAfterAJumpPlaysTheRecordingItLandedOn() = withRecentRecordings({ it[0] + 2 * 60_000 }) { starts, streams, timeline, menu ->
        val jumpNext = menu.findItem(R.id.video_jump_to_next)
        await { streams.isNotEmpty() && jumpNext.isTappable() }
        letRun(1000)
        val before = streams.size

        jumpNext.actionView!!.performClick()
        // The stream of the recording it lands on starts, its first frame is drawn and held, and Play is offered.
        await { streams.size > before }
        val landed = starts.single { streams[before].contains("start=${urlFormat.format(it)}") }
        letRun(1000)
        assertTrue(menu.findItem(R.id.video_play_action_button).isVisible)
        menu.findItem(R.id.video_play_action_button).actionView!!.performClick()

        // That recording plays: Pause is offered and the timeline moves on through it.
        await { menu.findItem(R.id.video_pause_action_button).isVisible && timeline.centerTime > landed + 1000 }
        assertTrue("center ${timeline.centerTime}", timeline.centerTime < landed + 5 * 60_000)
    }

    /** As live's Playback opens it: at the current time, after both recordings. */
    @Test
    fun jumpsBackAndForthLandOnEachRecordingInTurn() = withRecentRecordings({ null }) { starts, streams, timeline, menu ->
        // Each jump's recording starts streaming while the timeline moves to it; the jump lands on its start.
        for ((button, start) in listOf(R.id.video_jump_to_previous to starts[1], R.id.video_jump_to_previous to starts[0], R.id.video_jump_to_next to starts[1])) {
            await { menu.findItem(button).isTappable() }
            letRun(1000)
            val before = streams.size
            menu.findItem(button).actionView!!.performClick()
            await { streams.size > before }
            letRun(1000)
            assertTrue("streams $streams", streams[before].contains("start=${urlFormat.format(start)}"))
            assertTrue("center ${timeline.centerTime}", abs(timeline.centerTime - start) < 1000)
        }
    }

    /**
     * Opens playback at [time] (given the recordings' starts) of the camera with two recordings of five minutes, ten past
     * the hour before this one and two hours before that, whose streams play on the device's decoder (one H.264 decoder
     * that passes its input through); runs [user] with the starts, the streams asked for, the timeline and the menu.
     */
    private fun withRecentRecordings(time: (List<Long>) -> Long?, user: (List<Long>, List<String>, TimelineView, Menu) -> Unit) {
        TestStreams.addPassThroughDecoder()
        val hour = 3_600_000L
        val starts = (System.currentTimeMillis() / hour - 1).let { listOf((it - 2) * hour, it * hour) }.map { it + 10 * 60_000 }
        PinnedHttpsServer().use { https ->
            val streams = serveRecordings(https, starts)
            val controller = openPlayback(https, time(starts))
            val surface = SurfaceTexture(0)
            try {
                val activity = controller.get()
                // What the window does once the video is drawn: hand the view its surface.
                activity.findViewById<VideoView>(R.id.video_view).onSurfaceTextureAvailable(surface, 320, 240)
                user(starts, streams, activity.findViewById(R.id.timeline), activity.findViewById<DynamicToolbar>(R.id.bottom_toolbar).menu)
            } finally {
                controller.pause().stop().destroy()
                surface.release()
                ShadowMediaCodec.clearCodecs()
                ShadowMediaCodecList.reset()
            }
        }
    }

    /** Serves the recordings of five minutes at [starts] and a stream for each stream request, which it lists. */
    private fun serveRecordings(https: PinnedHttpsServer, starts: List<Long>): MutableList<String> {
        val recordings = starts.mapIndexed { i, at -> Triple(format.format(at), format.format(at + 5 * 60_000), recording("rec-$i", at, at + 5 * 60_000)) }
        val stream = TestStreams.matroska(frames = 1500)
        val streams = Collections.synchronizedList(mutableListOf<String>())
        https.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // As the server does: the recordings in the asked interval (the API's times sort as text).
                request.path!!.endsWith("/GetRecordings") -> {
                    val (from, to) = Regex(""""St(?:art|op)Time":"([^"]+)"""").findAll(request.body.readUtf8()).map { it.groupValues[1] }.toList()
                    MockResponse().setBody("""{"Recordings":[${recordings.filter { it.first < to && it.second > from }.joinToString { it.third }}],"ContainsLastRecording":true}""")
                }
                request.path!!.startsWith("/Acs/Streaming/") -> MockResponse().setBody(Buffer().write(stream)).also { streams += request.path!! }
                else -> MockResponse().setResponseCode(404)
            }
        }
        return streams
    }

    /**
     * Whether a user can tap the jump button: shown and enabled. Playback shows it with its first update of the
     * buttons; until then its view is enabled whatever the jump lists hold (a tap then finds no recording to jump to).
     */
    private fun MenuItem.isTappable() = isVisible && actionView?.isEnabled == true

    /** Lets the app run for [millis], as a user waits. */
    private fun letRun(millis: Long) {
        val end = System.currentTimeMillis() + millis
        await { System.currentTimeMillis() > end }
    }

    /** Opens playback of the camera at [time] (as a notification does), or at none (as live's Playback does: a destination's arguments become extras). */
    private fun openPlayback(https: PinnedHttpsServer, time: Long?): ActivityController<PlaybackPagerActivity> {
        val system = https.system()
        Thread { AcsRoomDatabase.getInstance().systemInfoDao().insert(system.toSystemInfoEntity()) }.apply { start(); join() }
        AccountPrefsHelper.getInstance().setUserInfo(system.databaseId, "admin", "secret")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A device creates the app's providers as its process starts; Robolectric only on first use,
        // and the timeline store names its address only once its provider is created.
        Robolectric.setupContentProvider(TimelineProvider::class.java, "${app.packageName}.timeline")
        val intent = Intent(app, PlaybackPagerActivity::class.java)
            .putExtras(VideoPagerBaseActivity.createCameraListArgs(arrayListOf(PinnedHttpsServer.camera()), 0, time))
        return Robolectric.buildActivity(PlaybackPagerActivity::class.java, intent).setup()
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Runs the main looper with its clock moving on, so the timeline's animations advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", condition())
    }
}
