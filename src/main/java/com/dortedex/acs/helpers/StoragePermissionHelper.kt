/*
 * Checks, requests and explains the write-external-storage permission. The check and request wrap
 * the platform calls. The dialog method picks its form from the rationale state: when the system
 * would not show a rationale, it offers a button to this app's settings page; otherwise it shows
 * the message with a single OK button.
 */
package com.dortedex.acs.helpers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.R
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import java.util.Locale

class StoragePermissionHelper private constructor() {

    companion object {
        private const val STORAGE_PERMISSION_DIALOG_FRAGMENT_TAG = "storage_permission_dialog"

        // Above API level 28 the permission is treated as granted
        fun hasWriteExternalPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    Build.VERSION.SDK_INT > Build.VERSION_CODES.P
        }

        /**
         * The result arrives in the fragment's onRequestPermissionsResult with this requestId.
         */
        fun requestWriteExternalPermission(fragment: Fragment, requestId: Int) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            fragment.requestPermissions(permissions, requestId)
        }

        fun showRequestForWriteExternalSettingDialog(context: Context, fragmentManager: FragmentManager, message: String) {
            // Only an AppCompatActivity context is handled; for any other context no dialog is
            // shown.
            if(context is AppCompatActivity) {
                val title = context.resources.getString(R.string.write_external_permission_dialog_title)
                val positiveAction = context.resources.getString(R.string.write_external_permission_dialog_action_positive)
                val negativeAction = context.resources.getString(android.R.string.cancel)

                // The rationale flag is false when the system prompt may no longer appear, and
                // also before the first request. In that case the dialog links to the settings
                // page.
                if(!context.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    TwoButtonsDialogSupportFragment.showDialog(
                            title, message, positiveAction, negativeAction,
                            STORAGE_PERMISSION_DIALOG_FRAGMENT_TAG,
                            fragmentManager, true, true,
                            { _, _ -> startApplicationSettings(context) }, null)
                } else {
                    // When a rationale is available, only the caller's message is shown; making a
                    // new request is left to the caller.
                    OkDialogSupportFragment.showDialog(message,
                            context.resources.getString(R.string.app_ok),
                            STORAGE_PERMISSION_DIALOG_FRAGMENT_TAG, fragmentManager)
                }
            }
        }

        private fun startApplicationSettings(context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse(String.format(Locale.US, "package:%s", context.packageName))
            intent.data = uri
            context.startActivity(intent)
        }
    }
}
