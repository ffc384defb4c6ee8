/*
 * Drives one action button in the on-screen list by publishing the ActionButton's label, toggle
 * and enabled state to the inherited LiveData fields. performAction asks the model to flip the
 * button state on an IO coroutine. Every press ends in handleSetResult, called either from the
 * launched block or from the exception handler, which re-enables the button, stores the new state
 * on success and logs analytics. cleanup cancels the job and attach replaces a cancelled one, so
 * attach must run after cleanup before a press can launch work again.
 */
package com.dortedex.acs.onscreenbuttons.onscrenviewmodels

import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.acs.data.Camera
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
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class OnScreenActionViewModel(
        private val onScreenButtonsModel: OnScreenButtonsModel,
        internal val actionButton: ActionButton,
        private val analyticsActionButtons: AnalyticsActionButtons
) : OnScreenButtonViewModel(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failed press from cancelling the scope, so later presses still
     * launch.
     */
    private var job: CompletableJob = SupervisorJob()

    /**
     * postValue may be called off the main thread; observers receive the values once the main
     * looper dispatches them.
     */
    init {
        onScreenButtonLabel.postValue(actionButton.currentLabel)
        onScreenButtonIsToggled.postValue(actionButton.buttonIsToggled())
        onScreenButtonIsEnabled.postValue(!actionButton.buttonIsDisabled())
        onScreenButtonIsFeatureGroup.postValue(false)
        setupButtonView()
    }

    override fun performAction() {
        AxisLog.i("User pressed action button: ${actionButton.label}")

        // Catches exceptions from setActionButton and reports a failure; the state passed here is
        // never stored, because handleSetResult writes state only on success.
        val coroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AxisLog.e("Unable to perform action for ${actionButton.label}", exception)
                handleSetResult(false, actionButton, NEW_BUTTON_STATE_INITIAL)
            }
        }
        // Example: a toggled button requests NEW_BUTTON_STATE_INITIAL (1), and any other button
        // requests NEW_BUTTON_STATE_TOGGLED (0).
        val newButtonState = if (actionButton.buttonIsToggled()) NEW_BUTTON_STATE_INITIAL else NEW_BUTTON_STATE_TOGGLED

        this.launch(coroutineExceptionHandler) {
            // The button stays disabled until handleSetResult re-enables it, on both success and
            // failure.
            onScreenButtonIsEnabled.postValue(false)
            val result = onScreenButtonsModel.setActionButton(actionButton.id, newButtonState)
            handleSetResult(result, actionButton, newButtonState)
        }
    }

    override fun setupButtonView() {
        // Exactly one of the two type flags is posted true, and the other keeps its inherited
        // value.
        if(actionButton.isToggleButton) {
            onScreenButtonIsToggleButton.postValue(true)
        } else {
            onScreenButtonIsActionButton.postValue(true)
        }
    }

    /**
     * Both arguments are ignored; the call only revives the scope after cleanup cancelled it.
     */
    override fun attach(onScreenListListener: OnScreenListListener, camera: Camera) {
        if(job.isCancelled) {
            job = SupervisorJob()
        }
    }

    /**
     * Cancelling the job also cancels any request still in flight, and its handleSetResult will
     * not run.
     */
    override fun cleanup() {
        onScreenButtonsModel.cleanup()
        job.cancel()
    }

    /**
     * On success it writes newState onto the given ActionButton and republishes the label and
     * toggle. On failure the state is left as it was and the stored toggle is reposted, so
     * observers return to it. Analytics records the outcome either way.
     */
    internal fun handleSetResult(successful: Boolean, actionButton: ActionButton, newState: Int) {
        onScreenButtonIsEnabled.postValue(true)

        if(successful) {
            actionButton.state = newState
            onScreenButtonLabel.postValue(actionButton.currentLabel)
            onScreenButtonIsToggled.postValue(actionButton.buttonIsToggled())
        } else {
            onScreenButtonIsToggled.postValue(actionButton.buttonIsToggled())
            onScreenButtonIsEnabled.postValue(true)
        }

        analyticsActionButtons.logActionButtonPressed(successful)
    }

    /**
     * The getter reads job on each access, so a job replaced in attach is used by the next launch.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    companion object {
        private const val NEW_BUTTON_STATE_INITIAL = 1
        private const val NEW_BUTTON_STATE_TOGGLED = 0
    }
}
