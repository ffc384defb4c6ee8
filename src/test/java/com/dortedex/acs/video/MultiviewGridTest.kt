/*
 * Builds a live multiview provider on an unconfined scope and feeds it the pinned server's system
 * with two cameras. It waits for both tiles, then asks each tile for its stream request through
 * one listener that collects successes and errors separately. The connected camera must give
 * exactly one request, and the camera with status 1 only a DISCONNECTED error. The scope is
 * cancelled at the end.
 */
package com.dortedex.acs.video

import com.dortedex.acs.navigation.multiview.LiveMultiviewProvider
import com.dortedex.acs.navigation.multiview.LiveStreamViewItemResource
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.streaming.StreamRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The multiview grid: each camera of the system becomes a live tile whose stream request is the
 * camera's MP4 live stream at the grid's low quality; a disconnected camera gets a status instead.
 */
@RunWith(RobolectricTestRunner::class)
class MultiviewGridTest {

    @Test
    fun gridTilesRequestEachCamerasLiveStream() {
        PinnedHttpsServer().use { https ->
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
            val provider = LiveMultiviewProvider(scope)
            val entrance = PinnedHttpsServer.camera("cam-entrance")
            // Only the status differs from a plain camera, so the yard tile's error can come only
            // from `intStatus = 1`.
            val yard = PinnedHttpsServer.camera("cam-yard").copy(intStatus = 1)
            provider.update(https.system(), listOf(entrance, yard))

            // `first` with a predicate waits for the emission that holds both tiles, and
            // `withTimeout` fails the test after 5000 ms instead of letting it hang.
            val tiles = runBlocking { withTimeout(5000) { provider.viewItemResources.first { it.size == 2 } } }
            // The tiles must keep the order of the camera list given to `update`.
            assertEquals(listOf(entrance, yard), tiles.map { it.viewItemInfo })
            val requests = mutableListOf<StreamRequest>()
            val statuses = mutableListOf<StreamRequestStatus>()
            val listener = object : StreamRequestListener {
                override fun onStreamRequestSuccess(streamRequest: StreamRequest) { requests += streamRequest }
                override fun onStreamRequestError(streamRequestStatus: StreamRequestStatus) { statuses += streamRequestStatus }
            }
            // The counts are checked right after this line with no waiting, so each tile's answer
            // must reach the listener before `getStreamRequest` returns.
            tiles.forEach { (it as LiveStreamViewItemResource).getStreamRequest(listener) }

            assertEquals(1, requests.size)
            val url = requests[0].url
            // The trailing `&` stops a longer camera id that starts with the entrance's short id
            // from matching.
            assertTrue(url, url.contains("/Live/Mp4/") && url.contains("camera=${entrance.shortCameraId}&quality=low"))
            assertEquals(listOf(StreamRequestStatus.DISCONNECTED), statuses)
            scope.cancel()
        }
    }
}
