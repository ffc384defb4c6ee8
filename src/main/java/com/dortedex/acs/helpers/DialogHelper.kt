/*
 * Shows one-button OK dialogs for an authentication failure and for a missing system, each through
 * OkDialogSupportFragment on the activity's support fragment manager. Both take their texts from
 * the activity's string resources, and OK in either one opens system management through
 * MainActivity.startManageSystems with the same activity.
 */
package com.dortedex.acs.helpers

import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment

object DialogHelper {
    /**
     * Each dialog has its own fragment tag, so the fragment manager can tell the two apart.
     */
    private const val SYSTEM_NOT_FOUND_DIALOG_TAG = "system_not_found_dialog_tag"
    private const val UNAUTHORIZED_DIALOG_TAG = "unauthorized_dialog_tag"

    fun showFailedToAuthenticateDialog(activity: AppCompatActivity) {
        OkDialogSupportFragment.showDialog(
                activity.getString(R.string.dialog_failed_to_authenticate_title),
                activity.getString(R.string.error_unauthorized),
                activity.getString(R.string.app_ok),
                UNAUTHORIZED_DIALOG_TAG, activity.supportFragmentManager) { _, _ ->
            MainActivity.startManageSystems(activity)
        }
    }

    fun showSystemNotFoundDialog(activity: AppCompatActivity) {
        OkDialogSupportFragment.showDialog(
                activity.getString(R.string.dialog_system_not_found_title),
                activity.getString(R.string.dialog_system_not_found_desc),
                activity.getString(R.string.app_ok),
                SYSTEM_NOT_FOUND_DIALOG_TAG, activity.supportFragmentManager) { _, _ ->
            MainActivity.startManageSystems(activity)
        }
    }
}
