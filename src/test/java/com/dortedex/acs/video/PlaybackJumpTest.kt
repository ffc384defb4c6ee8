package com.dortedex.acs.video

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.playback.PlaybackPagerActivity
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Playback's jump to the next event: playback opened at a time inside one recording (as a
 * notification opens it) asks for that recording's stream; the jump-to-next button then moves the
 * timeline to the start of the next recording and asks for its stream.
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
            https.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when {
                    request.path!!.endsWith("/GetRecordings") -> MockResponse().setBody("""{"Recordings":[
                        ${recording("rec-1", first, first + 10 * 60_000)},
                        ${recording("rec-2", second, second + 5 * 60_000)}],"ContainsLastRecording":true}""")
                    request.path!!.startsWith("/Acs/Streaming/") -> MockResponse().setResponseCode(404).also { streams += request.path!! }
                    else -> MockResponse().setResponseCode(404)
                }
            }
            val system = https.system()
            Thread { AcsRoomDatabase.getInstance().systemInfoDao().insert(system.toSystemInfoEntity()) }.apply { start(); join() }
            AccountPrefsHelper.getInstance().setUserInfo(system.databaseId, "admin", "secret")

            // As a notification opens playback of its camera at its time (a destination's arguments become extras).
            val app = ApplicationProvider.getApplicationContext<Application>()
            // A device creates the app's providers as its process starts; Robolectric only on first use,
            // and the timeline store names its address only once its provider is created.
            Robolectric.setupContentProvider(TimelineProvider::class.java, "${app.packageName}.timeline")
            val intent = Intent(app, PlaybackPagerActivity::class.java)
                .putExtras(VideoPagerBaseActivity.createCameraListArgs(arrayListOf(PinnedHttpsServer.camera()), 0, first + 5 * 60_000))
            val controller = Robolectric.buildActivity(PlaybackPagerActivity::class.java, intent).setup()
            try {
                val activity = controller.get()
                val timeline = activity.findViewById<TimelineView>(R.id.timeline)
                val jumpNext = activity.findViewById<DynamicToolbar>(R.id.bottom_toolbar).menu.findItem(R.id.video_jump_to_next)
                await { streams.any { it.contains("start=${urlFormat.format(first)}") } && jumpNext.actionView?.isEnabled == true }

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
