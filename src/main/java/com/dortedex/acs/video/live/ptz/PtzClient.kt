/*
 * Sends PTZ commands for one camera to the ACS API through a repository, acting as the PTZ
 * library's communicator. Center, zoom and go-to-preset are fire-and-forget coroutines. Their
 * exceptions are caught and logged, never passed to the caller. Fetching presets instead blocks
 * the caller until the request ends, and yields an empty list on failure. Each operation also
 * records an analytics event.
 */
package com.dortedex.acs.video.live.ptz

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.PtzAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsLiveView
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ptz.communication.PtzCommunicator
import com.dortedex.lib.ptz.communication.PtzPreset
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PtzClient(
    private val camera: Camera,
    system: SystemInfo
) : PtzCommunicator, CoroutineScope {

    /**
     * Work started by the execute methods runs on Dispatchers.IO under a supervisor job.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO

    private val repository = PtzAcsApiRepository(
            system.apiVersion,
            AcsApiDataSource(
                    AcsApiServiceImpl.getService(system, system.fingerprint, null)
            ),
            this
    )

    override fun executePtzCenterCommand(ptzCenterCommand: PtzCenterCommand) {
        // Returns at once; the request and any error handling happen later on the IO dispatcher.
        launch {
            try {
                AxisLog.d("Begin executing PTZ command: ${ptzCenterCommand.type}")
                AnalyticsLiveView.logPtzCenter()
                repository.ptzCenter(camera.cameraId, ptzCenterCommand)
            } catch (e: Exception) {
                AnalyticsLiveView.logPtzCenterError(e)
                AxisLog.e("Failed to send PTZ center command.", e)
            }
        }
    }

    override fun executePtzZoomCommand(ptzZoomCommand: PtzZoomCommand) {
        launch {
            AxisLog.d("Begin executing PTZ command: ${ptzZoomCommand.type}")
            // The fractional scale becomes an integer step, with the fraction truncated. For
            // example, a scale of 0.5 gives 1500, and 1.2345 gives 3703.
            val parameter = (ptzZoomCommand.scale * SCALE_TO_ZOOM_STEP_FACTOR).toInt()
            // The analytics event is logged before the request, so it is recorded even when the
            // request fails.
            AnalyticsLiveView.logPtzZoom(parameter)
            try {

                repository.ptzZoom(camera.cameraId, parameter)
            } catch (e: Exception) {
                AnalyticsLiveView.logPtzZoomError(e)
                AxisLog.e("Failed to send PTZ zoom command.", e)
            }
        }
    }

    override fun executePtzGoToPresetCommand(ptzPreset: PtzPreset) {
        launch {
            AxisLog.d("Begin executing PTZ go to preset command: ${ptzPreset.name}")
            AnalyticsLiveView.logPtzGoToPreset()
            try {
                // On failure this path only writes to the log; it records no analytics error
                // event.
                repository.goToPresetId(camera.cameraId, ptzPreset)
            } catch (e: Exception) {
                AxisLog.e("Failed to go to PTZ preset.", e)
            }
        }
    }

    /**
     * runBlocking holds the calling thread until the repository returns or throws, so the caller
     * gets the list synchronously.
     */
    override fun executePtzGetPresets() = runBlocking(Dispatchers.IO) {
        AxisLog.d("Begin executing PTZ get presets command.")
        try {
            val presets = repository.getPtzPresets(camera.cameraId)
            AnalyticsLiveView.logPtzGetPresets(presets.size)
            presets
        } catch (e: Exception) {
            AxisLog.e("Failed to send PTZ get presets command. $e", e)
            // Any exception is turned into an empty list, so callers cannot tell a failure apart
            // from a camera with no presets.
            emptyList<PtzPreset>()
        }

    }

    companion object {
        /**
         * Multiplier that turns a zoom scale into the integer zoom step sent to the API.
         */
        private const val SCALE_TO_ZOOM_STEP_FACTOR = 3000
    }
}
