package com.dortedex.acs.video

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.playback.export.ExportProgressViewModel
import com.dortedex.acs.video.playback.export.ExportRecordingEvent
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Export: the progress screen's model fetches the chosen clip of the camera from the server's
 * export stream and reports the export as done.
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

            val model = ExportProgressViewModel(ApplicationProvider.getApplicationContext<Application>(),
                system.databaseId, "Entrance", events, 10_000)

            // The export reports through the main looper, so it is run while waiting.
            val deadline = System.currentTimeMillis() + 10_000
            while (model.successVisible.value != true && model.failVisible.value != true && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val request = https.server.takeRequest(1, TimeUnit.SECONDS)!!
            assertTrue(request.path, request.path!!.startsWith("/Acs/Streaming/Video/Export/Mp4/?camera=cam-entrance&"))
            assertEquals(true, model.successVisible.value)
            assertEquals(0, model.applyAnimation.value)
        }
    }
}
