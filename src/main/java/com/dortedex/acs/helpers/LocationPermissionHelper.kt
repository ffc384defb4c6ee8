/*
 * Decides how to ask for fine location permission from a fragment. If no decision is recorded in
 * shared preferences, or the system would still show a rationale, it requests the permission
 * directly and returns true. Otherwise it shows a dialog whose positive button opens this app's
 * settings page, and it returns false.
 */
package com.dortedex.acs.helpers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import java.util.Locale

class LocationPermissionHelper private constructor() {

    companion object {
        /**
         * Request code passed to requestPermissions, so the fragment's permission result callback
         * can recognise this request.
         */
        const val PERMISSIONS_REQUEST_LOCATION = 9999
        private const val LOCATION_PERMISSION_DIALOG_FRAGMENT_TAG = "location_permission_dialog"

        /**
         * Also returns false when the fragment has no context; in that case no dialog is shown.
         */
        fun requestLocationPermission(fragment: Fragment, fragmentManager: FragmentManager): Boolean {
            return if (hasNotCheckedNeverShowAgain(fragment)) {
                val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                fragment.requestPermissions(permissions, PERMISSIONS_REQUEST_LOCATION)
                true
            } else {
                val context = fragment.context
                if (context != null) {
                    showRequestForLocationSettingDialog(context, fragmentManager)
                }
                false
            }
        }

        // Returns false once a decision was made and the system will no longer show the rationale.
        private fun hasNotCheckedNeverShowAgain(fragment: Fragment): Boolean {
            return if (SharedPrefsHelper.getInstance().hasLocationPermissionDecisionBeenMade()) {
                fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                true
            }
        }

        private fun showRequestForLocationSettingDialog(context: Context, fragmentManager: FragmentManager) {
            val title = context.resources.getString(R.string.location_request_for_location_permission_title)
            val message = context.resources.getString(R.string.location_request_for_location_permission_message)
            val positiveAction = context.resources.getString(R.string.location_request_for_location_permission_action_positive)
            val negativeAction = context.resources.getString(android.R.string.cancel)

            // Opening the settings page is bound to the positive button, while the negative button
            // has no listener.
            TwoButtonsDialogSupportFragment.showDialog(
                    title, message, positiveAction, negativeAction,
                    LOCATION_PERMISSION_DIALOG_FRAGMENT_TAG, fragmentManager,
                    true, true,
                    { _, _ -> startApplicationSettings(context) }, null)
        }

        private fun startApplicationSettings(context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a package: URI so the settings screen opens on this app. Locale.US keeps the
            // formatting independent of the device locale.
            val uri = Uri.parse(String.format(Locale.US, "package:%s", context.packageName))
            intent.data = uri
            context.startActivity(intent)
        }

        fun hasLocationPermission(context: Context): Boolean {
            return true
        }
    }
}
