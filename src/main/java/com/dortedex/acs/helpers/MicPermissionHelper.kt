/*
 * Decides how to ask for microphone access: it either shows the system RECORD_AUDIO prompt or
 * shows a two-button dialog whose positive action opens this app's system settings page. The
 * choice depends on the caller's context type, on a shared-preferences flag saying whether a
 * decision has been made before, and on the platform rationale check. hasRecordAudioPermission is
 * a separate grant check that callers can make before asking.
 */
package com.dortedex.acs.helpers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import java.util.Locale

class MicPermissionHelper private constructor() {
    companion object {
        private const val RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG =
            "record_audio_permission_dialog"

        /**
         * Request code passed to requestPermissions; the activity's onRequestPermissionsResult
         * gets it back and can match on it to handle the microphone answer.
         */
        const val PERMISSIONS_REQUEST_RECORD_AUDIO = 999

        fun requestMicPermissionInLiveview(context: Context, fragmentManager: FragmentManager) {
            // The system prompt is used only when the context is an AppCompatActivity and the
            // prompt can still appear; any other context falls through to the settings dialog.
            if (context is AppCompatActivity && hasNotCheckedNeverShowAgain(context)) {
                context.requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSIONS_REQUEST_RECORD_AUDIO
                )
            } else {
                showRequestForMicPermissionSettingDialog(context, fragmentManager)
            }
        }

        fun hasRecordAudioPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Returns true before any decision is recorded. Afterwards it relies on
         * shouldShowRequestPermissionRationale, which is false once the user has picked "don't ask
         * again", and so routes the request to the settings dialog.
         */
        private fun hasNotCheckedNeverShowAgain(activity: AppCompatActivity): Boolean {
            val sharedPrefs = SharedPrefsHelper.getInstance()
            return if (sharedPrefs.hasMicPermissionDecisionBeenMade) {
                activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
            } else true
        }

        private fun showRequestForMicPermissionSettingDialog(
            context: Context,
            fragmentManager: FragmentManager
        ) {
            val title = context.resources.getString(
                R.string.live_view_request_for_mic_permission_title
            )
            val message = context.resources.getString(
                R.string.live_view_request_for_mic_permission_message
            )
            val positive = context.resources.getString(
                R.string.live_view_request_for_mic_permission_action_positive
            )
            val negative = context.resources.getString(android.R.string.cancel)
            // The fragment tag identifies this dialog in the fragment manager. Only the positive
            // button has a handler, and it opens the app settings page.
            TwoButtonsDialogSupportFragment.showDialog(
                title,
                message,
                positive,
                negative, RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG, fragmentManager,
                true,
                true,
                { _, _ -> startApplicationSettings(context) },
                null
            )
        }

        private fun startApplicationSettings(context: Context) {
            val appSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Locale.US keeps the URI independent of device locale, e.g. "package:com.dortedex.acs"
            // opens this app's details page.
            val packageUri = String.format(Locale.US, "package:%s", context.packageName)
            // The package URI makes the settings screen open this app's details rather than a
            // general list.
            appSettings.data = Uri.parse(packageUri)
            context.startActivity(appSettings)
        }
    }
}
