/*
 * Answers each scrub request on the calling thread. It makes one blocking snapshot request, takes
 * the first snapshot in the body, and passes result either a decoded image with the snapshot's own
 * time or null. The callback therefore runs before getSource returns.
 */
package com.dortedex.acs.video.playback.scrubbing

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.model.media.decodeImage
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.ScrubFrameData
import com.dortedex.lib.scrubbing.ScrubbingSource
import com.dortedex.lib.scrubbing.SourceProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Resolves a scrub frame to the server's snapshot of the camera at that time (JPEG bytes with
 * the snapshot's own time).
 */
class ScrubbingSourceProvider(private val system: SystemInfo, private val camera: Camera) : SourceProvider {

    /**
     * One repository per provider, built with the system's fingerprint. Its scope runs on
     * Dispatchers.IO, but getSource calls execute() directly.
     */
    private val repository = MediaAcsApiRepository(
        AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)),
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )

    override fun getSource(scrubFrameData: ScrubFrameData, result: (ScrubbingSource?) -> Unit) {
        // Any exception from the request is logged and treated as no snapshot.
        val snapshot = try {
            repository.getSnapshotsCall(camera.cameraId, scrubFrameData.timestamp, system,
                scrubFrameData.requestDeltaFrame, SNAPSHOT_QUALITY, SNAPSHOT_MAX_RESOLUTION)
                .execute().body()?.firstOrNull()
        } catch (e: Exception) {
            AxisLog.e("Failed to get scrub snapshot", e)
            null
        }
        // An empty or missing body gives null, so result receives null for this frame.
        result(snapshot?.let {
            ScrubbingSource(it.decodeImage(), MediaAcsApiRepository.dateStringToMillis(it.time))
        })
    }

    private companion object {
        /**
         * Quality and maximum resolution sent with every snapshot request.
         */
        const val SNAPSHOT_QUALITY = 50
        const val SNAPSHOT_MAX_RESOLUTION = 640
    }
}
