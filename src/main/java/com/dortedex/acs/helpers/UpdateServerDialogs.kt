package com.dortedex.acs.helpers

import android.content.Context
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.ActionButtonAcsApiRepository
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsUpdateServerDialog
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.OkDialogWithCheckboxSupportFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A collection of dialogs related to updating the camera server currently in use.
 */
object UpdateServerDialogs {
    /**
     * Servers whose API version is below 2.22 get the recording-bug dialog; 2.22 and later never
     * do.
     */
    private val RECORDING_BUG_RESOLVED_IN_VERSION = Version(2, 22)
    private val MINIMUM_SUPPORTED_ACTION_BUTTON_API_VERSION = ActionButtonAcsApiRepository.ACTION_BUTTON_REQUIRE_API_VERSION

    /**
     * When this system property parses as true, every dialog here is skipped. An unset property
     * reads as false, so dialogs are allowed.
     */
    private const val INSTRUMENTED_UI_TEST_RUNNING = "AXIS-ENABLE-METADATA-TEST"

    /**
     * These flags live as long as the object, so each dialog appears at most once per process even
     * while the stored preference still allows it.
     */
    private var haveSeenUpdateForRecordingBugTextThisSession: Boolean = false
    private var haveSeenUpdateForActionButtonsTextThisSession: Boolean = false

    /**
     * Remembers the last system given to Multiview, so repeated calls with an equal system skip
     * the server check.
     */
    private var currentSystem: SystemInfo? = null

    /**
     * Show needed dialogs for Multiview. Currently only supports server update related dialogs.
     */
    fun showNeededDialogsInMultiview(
        context: Context,
        supportFragmentManager: FragmentManager,
        system: SystemInfo,
        coroutineScope: CoroutineScope,
        certificateListener: CertificateListener<BaseActivity>
    ) {
        if (System.getProperty(INSTRUMENTED_UI_TEST_RUNNING).toBoolean()) {
            return
        }

        // Because currentSystem is set before the check runs, a check that fails is not retried
        // for the same system.
        if (currentSystem == system) { // early return if this is already set
            return
        }

        currentSystem = system

        // The API client is built on the calling thread; only the requests below run on
        // Dispatchers.IO.
        val acsApiDataSource = AcsApiServiceImpl.getService(system, system.fingerprint, certificateListener).let { AcsApiDataSource(it) }
        coroutineScope.launch(Dispatchers.IO) {
            try {
                val systemRepository = SystemAcsApiRepository(acsApiDataSource, coroutineScope)
                val isAdmin = systemRepository.isAdmin()
                // The role is reported to analytics whether or not the dialog is shown.
                AnalyticsUpdateServerDialog.setUserRoleUserProperty(isAdmin)
                if (shouldUpdateServerDialogBeShown(system, isAdmin)) {
                    showUpdateInfoDialogRecordingBug(context, supportFragmentManager, system)
                }
            } catch (e: Exception) {
                // Any failure during the check is logged and swallowed, and no dialog is shown.
                AxisLog.e("Failed to check if server needs to be updated.", e)
            }
        }
    }

    fun showNeededDialogsInLiveview(
        context: Context,
        supportFragmentManager: FragmentManager,
        system: SystemInfo?
    ) {
        if (System.getProperty(INSTRUMENTED_UI_TEST_RUNNING).toBoolean()) {
            return
        }

        // A null system shows nothing. Otherwise the dialog needs an API version below the action
        // button minimum, no earlier showing this session, and the preference still enabled.
        if (system != null) {
            if (!system.apiVersion.isGreaterThanOrEqual(MINIMUM_SUPPORTED_ACTION_BUTTON_API_VERSION) &&
                !haveSeenUpdateForActionButtonsTextThisSession &&
                SharedPrefsHelper.getInstance().shouldShowUpdateServerForActionButtons)
                showUpdateInfoDialogActionButtons(context, supportFragmentManager, system)
        }
    }

    /**
     * All four conditions must hold. The preference here is stored per system, unlike the global
     * action button preference.
     */
    private fun shouldUpdateServerDialogBeShown(system: SystemInfo, isAdmin: Boolean): Boolean {
        return (!system.apiVersion.isGreaterThanOrEqual(RECORDING_BUG_RESOLVED_IN_VERSION) &&
                !haveSeenUpdateForRecordingBugTextThisSession &&
                SharedPrefsHelper.getInstance().shouldShowUpdateServerForRecordingBug(system) && isAdmin)
    }

    /**
     * Shows an update server warning dialog related to the recording bug.
     * This dialog will only show once per app lifetime to avoid bothering the user too much.
     * @param context Context needed to retrieve string resources
     * @param supportFragmentManager FragmentManager needed to add the dialogs fragment
     * @param system The system for which to show the version warning (should be in Multiview, or else we won't know which one to show the warning for)
     */
    private fun showUpdateInfoDialogRecordingBug(context: Context, supportFragmentManager: FragmentManager, system: SystemInfo) {
        if (System.getProperty(INSTRUMENTED_UI_TEST_RUNNING).toBoolean()) {
            return
        }

        // The flag is set before the dialog is shown, so another call while it is open does not
        // add a second one.
        haveSeenUpdateForRecordingBugTextThisSession = true
        // A checked box stores false, meaning "don't show". Unchecking before pressing OK stores
        // true again.
        val dontShowAgainListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            SharedPrefsHelper.getInstance().setShouldShowUpdateServerForRecordingBug(!isChecked, system)
        }

        OkDialogWithCheckboxSupportFragment.showDialog(
            context.getString(R.string.multiview_server_update_for_recommended_title),
            String.format(context.getString(R.string.multiview_dialog_recording_bug_message), system.name),
            context.getString(R.string.app_ok),
            context.getString(R.string.app_dont_show_again),
            "SERVER_UPDATE_RECORDING_BUG_TAG",
            supportFragmentManager,
            true,
            true,
            null,
            dontShowAgainListener
        )

        // Only the recording-bug dialog is logged to analytics.
        AnalyticsUpdateServerDialog.logDialogShown()
    }

    /**
     * Shows an update server warning dialog related to action button support.
     * This dialog will only show once per app lifetime to avoid bothering the user too much.
     * @param context Context needed to retrieve string resources
     * @param supportFragmentManager FragmentManager needed to add the dialogs fragment
     * @param system The system for which to show the version warning
     */
    private fun showUpdateInfoDialogActionButtons(
        context: Context,
        supportFragmentManager: FragmentManager,
        system: SystemInfo
    ) {
        if (System.getProperty(INSTRUMENTED_UI_TEST_RUNNING).toBoolean()) {
            return
        }

        haveSeenUpdateForActionButtonsTextThisSession = true

        // This preference is global and is not tied to the system shown.
        val dontShowAgainListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            SharedPrefsHelper.getInstance().setShouldShowUpdateServerForActionButtons(!isChecked)
        }

        OkDialogWithCheckboxSupportFragment.showDialog(
            context.getString(R.string.multiview_server_update_for_recommended_title),
            String.format(context.getString(R.string.multiview_dialog_support_action_buttons_message), system.name),
            context.getString(R.string.app_ok),
            context.getString(R.string.app_dont_show_again),
            "SERVER_UPDATE_ACTION_BUTTON_TAG",
            supportFragmentManager,
            true,
            true,
            null,
            dontShowAgainListener
        )
    }
}
