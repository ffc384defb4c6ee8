/*
 * Turns a quick run of clicks into a text prompt that can unlock additional functions, then
 * signals the screen to rebuild itself. clicked counts taps that each come less than the allowed
 * interval after the one before. On the fifth tap in a row it shows an input dialog, and the
 * dialog's callback passes the text to FeaturePrefsHelper. Only when that call returns true does
 * recreateActivity fire for its observer.
 */
package com.dortedex.acs.navigation.more.generalsettings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.dortedex.acs.R
import com.dortedex.acs.helpers.FeaturePrefsHelper
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment

class FeatureToggleViewModel : ViewModel() {
  companion object {
    private const val DIALOG_TAG: String = "additional_functions_input_dialog"
    private const val NUMBER_OF_CLICKS_UNTIL_SHOWING_DIALOG = 5
    private const val MAXIMUM_CLICK_DIFF_MILLIS = 400
  }

  /**
   * Emits with no payload, and only after FeaturePrefsHelper accepts the entered text.
   */
  val recreateActivity = SingleLiveEvent<Void>()

  private var lastClickTimeMillis: Long = 0

  private var numberOfClicks: Int = 0

  fun clicked(activity: FragmentActivity) {
    if (isClickRequirementsMeet()) {
      AxisLog.d("Showing advanced settings input dialog.")

      val title = activity.resources.getString(R.string.advanced_settings_title)
      val description = activity.resources.getString(R.string.advanced_settings_description)

      val positiveButtonText = activity.resources.getString(R.string.button_save)
      val negativeButtonText = activity.resources.getString(R.string.button_cancel)

      val supportFragmentManager = activity.supportFragmentManager

      TwoButtonsDialogWithInputFieldSupportFragment.showDialog(title,
          description,
          positiveButtonText,
          negativeButtonText,
          DIALOG_TAG,
          supportFragmentManager,
          true,
          true,
          textInputCallback,
          null,
          null)
    }
  }

  /**
   * Declared below clicked but read only when clicked runs, and by then this property initialiser
   * has already executed.
   */
  private var textInputCallback: (inputText: String) -> Unit =
      { inputText: String ->
        AxisLog.d("User input feature text: $inputText")
        resolveUserInput(inputText)
      }

  // True once enough clicks arrive, each within the allowed interval of the previous one.
  private fun isClickRequirementsMeet(): Boolean {
    var result = false
    // Example: clicks at 0, 300, 600, 900 and 1200 ms are each under 400 ms apart, so the count
    // reaches 5 on the last one and the dialog opens. A gap of 400 ms or more restarts the count
    // at 1, and so does the very first click, because lastClickTimeMillis starts at 0.
    val clickDiff = System.currentTimeMillis() - lastClickTimeMillis
    if (clickDiff < MAXIMUM_CLICK_DIFF_MILLIS) {
      ++numberOfClicks
      if (numberOfClicks >= NUMBER_OF_CLICKS_UNTIL_SHOWING_DIALOG) {
        // Reset so that the next dialog needs another full run of five clicks.
        numberOfClicks = 0
        result = true
      }
    }
    else {
      numberOfClicks = 1
    }

    // Updated on every click, including the one that opened the dialog.
    lastClickTimeMillis = System.currentTimeMillis()

    return result
  }

  private fun resolveUserInput(inputText: String) {
    if (FeaturePrefsHelper.enableAdditionalFunctions(inputText)) {
      recreateActivity.call()
    }
  }
}
