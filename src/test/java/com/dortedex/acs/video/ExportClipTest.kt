package com.dortedex.acs.video

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.R
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.playback.export.ExportProgressActivity
import com.dortedex.acs.video.playback.export.ExportRecordingEvent
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Export: the progress screen, opened with the intent the playback page builds for the chosen
 * clip, fetches the clip of the camera from the server's export stream and shows the export done.
 */
@RunWith(RobolectricTestRunner::class)
class ExportClipTest {

    @Test
    fun exportFetchesTheClipAndReportsSuccess() {
        PinnedHttpsServer().use { https ->
            https.server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(4096) { it.toByte() })))
            val system = https.system()
            // Room refuses the main thread; the app stores systems from a worker too.
            Thread { AcsRoomDatabase.getInstance().systemInfoDao().insert(system.toSystemInfoEntity()) }.apply { start(); join() }
            val start = 1_768_032_000_000L
            val events = arrayListOf(ExportRecordingEvent("cam-entrance", start, start + 10_000))
            val intent = ExportProgressActivity.createIntentForResult(
                ApplicationProvider.getApplicationContext<Application>(), system.databaseId, "Entrance", events, 10_000)

            val controller = Robolectric.buildActivity(ExportProgressActivity::class.java, intent).setup()
            try {
                val activity = controller.get()
                assertTrue(activity.findViewById<TextView>(R.id.export_title).text.contains("Entrance"))
                // The export reports through the main looper, so it is run while waiting.
                val success = activity.findViewById<View>(R.id.export_success_view)
                val deadline = System.currentTimeMillis() + 10_000
                while (!success.isShown && System.currentTimeMillis() < deadline) {
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(10)
                }
                val request = https.server.takeRequest(1, TimeUnit.SECONDS)!!
                assertTrue(request.path, request.path!!.startsWith("/Acs/Streaming/Video/Export/Mp4/?camera=cam-entrance&"))
                assertTrue(success.isShown)
                assertEquals(View.GONE, activity.findViewById<View>(R.id.export_progress_view).visibility)
            } finally {
                controller.pause().stop().destroy()
            }
        }
    }
}
