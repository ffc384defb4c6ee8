/*
 * Unlocks a hidden input dialog after rapid repeated clicks and enables additional functions from
 * the text entered there. clicked counts taps through isClickRequirementsMeet and shows
 * TwoButtonsDialogWithInputFieldSupportFragment once the count is reached. The dialog's positive
 * callback passes the text to FeaturePrefsHelper, and when that returns true, recreateActivity is
 * fired for an observer.
 */
package com.dortedex.acs.settings

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import com.dortedex.acs.R
import com.dortedex.acs.helpers.FeaturePrefsHelper
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment

class FeatureToggleViewModel : ViewModel() {

    /**
     * Click-streak state shared between calls; lastClickTimeMillis starts at 0, so the first click
     * always begins a new streak.
     */
    private var lastClickTimeMillis = 0L
    private var numberOfClicks = 0

    val recreateActivity = SingleLiveEvent<Void?>()

    fun clicked(context: Context, fragmentManager: FragmentManager) {
        if (isClickRequirementsMeet()) {
            AxisLog.d("Showing advanced settings input dialog.")
            val title = context.resources.getString(R.string.advanced_settings_title)
            val desc = context.resources.getString(R.string.advanced_settings_description)
            val button = context.resources.getString(R.string.btn_save)
            val btnCancel = context.resources.getString(R.string.app_cancel)
            TwoButtonsDialogWithInputFieldSupportFragment.showDialog(title, desc,
                button, btnCancel, DIALOG_TAG, fragmentManager,
                inputTextPositiveCallback = textInputCallback, negativeCallback = null, defaultText = null)
        }
    }

    private fun isClickRequirementsMeet(): Boolean {
        // A click within 400 ms of the last recorded one extends the streak, and a slower one
        // restarts it at 1. For example, taps at 0, 300, 600, 900 and 1200 ms count 1 to 5, and
        // the fifth returns true, resetting the count to 0 without updating the timestamp.
        if ((System.currentTimeMillis() - lastClickTimeMillis) < MAXIMUM_CLICK_DIFF_MILLIS) {
            if (++numberOfClicks >= NUMBER_OF_CLICKS_UNTIL_SHOWING_DIALOG) {
                numberOfClicks = 0
                return true
            }
        } else {
            numberOfClicks = 1
        }
        lastClickTimeMillis = System.currentTimeMillis()
        return false
    }

    private val textInputCallback = { inputText: String ->
        AxisLog.d("User input feature text: $inputText")
        resolveUserInput(inputText)
    }

    private fun resolveUserInput(inputText: String) {
        if (FeaturePrefsHelper.enableAdditionalFunctions(inputText)) {
            recreateActivity.call()
        }
    }

    companion object {
        private const val DIALOG_TAG = "additional_functions_input_dialog"
        private const val MAXIMUM_CLICK_DIFF_MILLIS = 400
        private const val NUMBER_OF_CLICKS_UNTIL_SHOWING_DIALOG = 5
    }
}
