/*
 * Loads a camera's on-screen buttons on a background IO scope, publishes them as one list through
 * LiveData and passes button presses on to the same two repositories. fetch puts the on-screen
 * controls first and the action buttons after them, so a failed control request still leaves the
 * action buttons on screen. Both repositories are given this model as their coroutine scope, so
 * they share the job that cleanup cancels.
 */
package com.dortedex.acs.onscreenbuttons

import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.ActionButtonAcsApiRepository
import com.dortedex.acs.acsapi.repositories.OnScreenControlAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The on-screen buttons of a camera: its on-screen controls (features and groups) followed by
 * its action buttons, fetched from the server; presses are sent back through the same repositories.
 */
class OnScreenButtonsModel(
    private val camera: Camera,
    private val system: SystemInfo,
    analyticsActionButtons: AnalyticsActionButtons
) : CoroutineScope {

    /**
     * A supervisor job keeps one failing request from cancelling the job itself or the requests
     * running beside it.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private val dataSource = AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null))
    private val onScreenControlRepository = OnScreenControlAcsApiRepository(dataSource, this)
    private val actionButtonRepository = ActionButtonAcsApiRepository(dataSource, this, analyticsActionButtons)

    val onScreenButtonList = MutableLiveData<List<OnScreenButton>>()

    fun fetch() {
        launch {
            val buttons = ArrayList<OnScreenButton>()
            try {
                // Only this request is caught: a failure here is logged and the list carries on
                // with the action buttons alone.
                buttons.addAll(onScreenControlRepository.getOnScreenControls(system, camera))
            } catch (e: Exception) {
                AxisLog.e("Failed to get on-screen controls", e)
            }
            // This call is not caught, so if it throws, this coroutine ends without posting any
            // list; the supervisor job keeps other requests running.
            buttons.addAll(actionButtonRepository.getActionButtons(camera, system))
            // postValue, not setValue, because this runs on an IO thread; observers receive the
            // list on the main thread.
            onScreenButtonList.postValue(buttons)
        }
    }

    suspend fun setActionButton(actionButtonId: String, newButtonState: Int): Boolean =
        actionButtonRepository.setActionButton(actionButtonId, newButtonState)

    suspend fun triggerOnScreenControl(camera: Camera, oscFeature: OSCFeature) =
        onScreenControlRepository.triggerOnScreenControl(oscFeature, camera)

    /** Cancels the requests in flight; later presses still run. */
    fun cleanup() {
        // Cancelling only the children leaves the job active, so a later fetch or press can still
        // launch on this scope.
        job.cancelChildren()
    }
}
