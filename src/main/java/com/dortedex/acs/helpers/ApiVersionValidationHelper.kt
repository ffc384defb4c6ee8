/*
 * Checks a system's reported API version against the supported majors and a minimum version, and
 * shows an OK dialog when it falls outside them. validateVersion picks the text for the failing
 * case. It then asks weekPassedSinceLastDisplayed whether the per-system timestamp in
 * SharedPrefsHelper is more than a week old, and after showing the dialog it stores the current
 * time under the same system ID.
 */
package com.dortedex.acs.helpers

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment
import kotlin.math.abs

object ApiVersionValidationHelper {
    private val UNSUPPORTED_API_DIALOG_FRAGMENT_TAG = "unsupported_api_dialog_tag"
    /**
     * A version fails the major check only when hasSameMajor is false against both 1.0 and 2.0.
     */
    private val SUPPORTED_MAJORS = arrayOf(Version.fromString("1.0"), Version.fromString("2.0"))
    private val MINIMUM_SUPPORTED_API_VERSION = Version.fromString("1.4")
    /**
     * 604,800 seconds, compared against differences of epoch seconds.
     */
    private val WEEK_IN_SECONDS = 60 * 60 * 24 * 7

    fun validateVersion(activity: FragmentActivity, system: SystemInfo, continueAction: DialogInterface.OnClickListener?) {
        val title: String
        val message: String
        // The major check runs first, so a version with an unsupported major gets the update-app
        // text even if it is also below 1.4.
        if (hasUnsupportedMajor(system.apiVersion)) {
            title = activity.getString(R.string.unsupported_api_update_app_title)
            message = activity.getString(R.string.unsupported_api_version_update_app_message)
        } else if (MINIMUM_SUPPORTED_API_VERSION > system.apiVersion) {
            title = activity.getString(R.string.unsupported_api_upgrade_server_title)
            message = activity.getString(R.string.unsupported_api_version_upgrade_server_message)
        } else {
            // API version is OK
            return
        }

        // Make sure the user don't get spammed by this message. It'll only 
        // be shown once every week for each system that displays it.
        val shouldBeShown = weekPassedSinceLastDisplayed(system)
        if (shouldBeShown) {
            OkDialogSupportFragment.showDialog(
                    title,
                    message,
                    activity.getString(R.string.app_ok),
                    UNSUPPORTED_API_DIALOG_FRAGMENT_TAG,
                    activity.supportFragmentManager,
                    continueAction
            )
            // Add an entry to shared preferences to make sure it 
            // won't be shown again for another week
            system.systemId?.let {
                // Stored in seconds, the unit that weekPassedSinceLastDisplayed reads back and
                // compares.
                val curTimeInSeconds = System.currentTimeMillis() / 1000
                SharedPrefsHelper.getInstance().setLastShownApiWarning(it, curTimeInSeconds)
            }
        }
    }

    /****************************************************
     * PRIVATE
     ****************************************************/

    private fun hasUnsupportedMajor(version: Version): Boolean = SUPPORTED_MAJORS.none { version.hasSameMajor(it) }

    /**
     * Returns false when the system has no ID, so such systems never see the dialog. Because of
     * abs, a stored time more than a week in the future also counts as passed. For example, a time
     * stored 700,000 s ago exceeds 604,800 and gives true.
     */
    private fun weekPassedSinceLastDisplayed(system: SystemInfo) : Boolean =
            system.systemId?.let {
                val lastShownTimeInSeconds = SharedPrefsHelper.getInstance().getLastShownApiWarning(it)
                val curTimeInSeconds = System.currentTimeMillis() / 1000
                abs(curTimeInSeconds - lastShownTimeInSeconds) > WEEK_IN_SECONDS
            } ?: false
}
