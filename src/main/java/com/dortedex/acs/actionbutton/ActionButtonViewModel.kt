/*
 * Holds one action button's display state as LiveData and sends presses to the repository on a
 * background coroutine. The init block seeds label, toggle flag, toggled state and enabled flag
 * from the ActionButton. triggerActionButton disables the button and awaits setActionButton.
 * handleSetResult then re-enables the button, stores the new state and refreshes label and toggled
 * flag on success, and logs the outcome.
 */
package com.dortedex.acs.actionbutton

import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.acsapi.repositories.ActionButtonAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsActionButtons
import com.dortedex.acs.data.ActionButton
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ActionButtonViewModel(
  private val actionButtonsRepository: ActionButtonAcsApiRepository,
  private val actionButton: ActionButton,
  private val analyticsActionButtons: AnalyticsActionButtons,
) : CoroutineScope {

  private var job: CompletableJob = Job()
  /**
   * Coroutines run on Dispatchers.Default, so every LiveData update in this class goes through
   * postValue, which is safe off the main thread.
   */
  override val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Default

  var actionButtonLabel = MutableLiveData<String>()
  var actionButtonIsToggleButton = MutableLiveData<Boolean>()
  var actionButtonIsToggled = MutableLiveData<Boolean>()
  var actionButtonIsEnabled = MutableLiveData<Boolean>()

  init {
    actionButtonLabel.postValue(actionButton.currentLabel)
    actionButtonIsToggleButton.postValue(actionButton.isToggleButton)
    actionButtonIsToggled.postValue(actionButton.buttonIsToggled())
    actionButtonIsEnabled.postValue(!actionButton.buttonIsDisabled())
  }

  @Suppress("unused")
  fun triggerActionButton() {
    AxisLog.i("User pressed action button: ${actionButton.label}")
    val newButtonState: Int = if (actionButton.buttonIsToggled()) 1 else 0


    launch {
      // Keep the button disabled while the request is in flight
      actionButtonIsEnabled.postValue(false)
      handleSetResult(
        successful = actionButtonsRepository.setActionButton(actionButton.id, newButtonState),
        actionButton = actionButton,
        newState = newButtonState,
      )
    }
  }

  @Suppress("SameParameterValue")
  private fun handleSetResult(successful: Boolean, actionButton: ActionButton, newState: Int) {
    // Re-enabled whatever the outcome, so a failed request does not leave the button stuck
    // disabled.
    actionButtonIsEnabled.postValue(true)
    if (successful) {
      actionButton.state = newState
      actionButtonLabel.postValue(actionButton.currentLabel)
      actionButtonIsToggled.postValue(actionButton.buttonIsToggled())
    } else {
      // On failure the stored state is untouched, so this re-posts the toggled value from before
      // the press.
      actionButtonIsToggled.postValue(actionButton.buttonIsToggled())
      actionButtonIsEnabled.postValue(true)
    }
    // Logged for both outcomes, after the LiveData updates have been posted.
    analyticsActionButtons.logActionButtonPressed(successful)
  }
}
