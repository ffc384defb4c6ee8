/*
 * Fetches and changes action buttons for one camera of a system, blocking the calling thread until
 * each call returns. Failed calls retry recursively until the retry count runs out or cancel() has
 * cancelled the job. Fetch outcomes are reported to analytics. cancel() only stops further
 * retries; a call already in progress keeps running.
 */
package com.dortedex.acs.actionbutton

import com.dortedex.acs.acsapi.GetActionButtons
import com.dortedex.acs.acsapi.JsonClient
import com.dortedex.acs.acsapi.SetActionButton
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.System
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

class ActionButtonsModel(
        val camera: Camera,
        val system: System,
        val analyticsActionButtons: AnalyticsActionButtons
) : CoroutineScope {

    private val job: CompletableJob = Job()

    /**
     * Holds the camera at most once, because of the contains check, and is the list sent to
     * GetActionButtons.
     */
    private val cameraList = ArrayList<Camera>()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * With the default of 5, there are up to six attempts in total. The result is an empty list if
     * every attempt fails or the camera's id has no entry.
     */
    fun getActionButtonsForCamera(retries: Int = 5): ArrayList<ActionButton> {
        if (!cameraList.contains(camera)) cameraList.add(camera)
        var actionButtons = ArrayList<ActionButton>()

        try {
            runBlocking {
                val actionButtonsPerCamera = async { GetActionButtons(JsonClient(null, "", null), system, cameraList).call() }.await()
                analyticsActionButtons.logActionButtonsFetched(true)
                actionButtons = if (actionButtonsPerCamera.isNotEmpty()) {
                    // If the result map has buttons only for another camera id, the empty list is
                    // kept.
                    actionButtonsPerCamera[camera.cameraId] ?: actionButtons
                } else {
                    actionButtons
                }
            }
        } catch (e: Exception) {
            analyticsActionButtons.logActionButtonsFetched(false)

            // Each failed attempt is reported to analytics before this check, so a call that fails
            // six times logs false six times.
            if (retries > 0 && !job.isCancelled) {
                AxisLog.d("Failed to fetch action buttons, trying again. reason: $e")
                actionButtons = getActionButtonsForCamera(retries - 1)
            } else {
                AxisLog.d("Maximum number of fetch action buttons retries reached, stop trying")
            }
        }

        return actionButtons

    }

    /**
     * Returns false when every attempt throws; otherwise returns whatever SetActionButton reports.
     */
    fun setActionButton(actionButtonId: String, theNewButtonState: Int, retries: Int = 5): Boolean {
        var result = false
        try {
            runBlocking {
                result =  async { SetActionButton(JsonClient(null, "", null), system, actionButtonId, theNewButtonState).call() }.await()
            }
        } catch (e: Exception) {
            if (retries > 0 && !job.isCancelled) {
                AxisLog.d("Failed to set action button state, trying again for id: $actionButtonId reason: $e")
                result = setActionButton(actionButtonId, theNewButtonState, retries - 1)
            } else {
                AxisLog.d("Maximum number of setting action button state retries reached, stop trying for id: $actionButtonId" )
            }
        }
        return result
    }

    fun cancel() {
        job.cancel()
    }
}
