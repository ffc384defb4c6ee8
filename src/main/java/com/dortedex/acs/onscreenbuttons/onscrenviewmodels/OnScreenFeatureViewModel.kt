/*
 * Triggers one on-screen control feature on the current camera. performAction disables the button
 * and calls triggerOnScreenControl on a Default-dispatcher coroutine. When that coroutine
 * finishes, fails or is cancelled, the completion handler re-enables the button and logs
 * analytics. Failures themselves are only logged. attach points later presses at a new camera and
 * recreates the SupervisorJob if cleanup cancelled it.
 */
package com.dortedex.acs.onscreenbuttons.onscrenviewmodels

import com.dortedex.acs.analytics.events.AnalyticsOnScreenControls
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsModel
import com.dortedex.acs.onscreenbuttons.OnScreenListListener
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OnScreenFeatureViewModel(
        private val onScreenButtonsModel: OnScreenButtonsModel,
        internal val oscFeature: OSCFeature,
        private val analyticsOnScreenControls: AnalyticsOnScreenControls,
        private var camera: Camera
) : OnScreenButtonViewModel(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failing trigger from cancelling the scope for later presses.
     */
    private var job: CompletableJob = SupervisorJob()

    init {
        onScreenButtonLabel.postValue(oscFeature.niceName)
        onScreenButtonIsEnabled.postValue(true)
        setupButtonView()
    }

    override fun performAction() {
        AxisLog.i("User pressed on screen control feature: ${oscFeature.niceName}")

        // Without this handler, an exception from the launched block would go to the default
        // uncaught-exception handling.
        val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AxisLog.e("Unable to perform on-screen control feature: ${oscFeature.niceName}", exception)
            }
        }

        this.launch(coroutineExceptionHandler) {
            onScreenButtonIsEnabled.postValue(false)
            onScreenButtonsModel.triggerOnScreenControl(camera, oscFeature)
        }.invokeOnCompletion {
            onScreenButtonIsEnabled.postValue(true)
            analyticsOnScreenControls.logOnScreenControlsTriggered()
        }
    }

    override fun setupButtonView() {
        onScreenButtonIsFeatureButton.postValue(true)
    }

    override fun attach(onScreenListListener: OnScreenListListener, camera: Camera) {
        // The camera is swapped before the job check, so even a live scope uses the new camera on
        // the next press.
        this.camera = camera
        if(job.isCancelled) {
            job = SupervisorJob()
        }
    }

    override fun cleanup() {
        onScreenButtonsModel.cleanup()
        job.cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default
}
