/*
 * Builds the settings screen from an XML preference resource stored in the "settings_prefs" file.
 * It enables or disables notification switches from sign-in state, the remote-notification choice
 * and the local systems that allow notifications. It also manages a door station lock-screen PIN
 * through chained dialogs. onAttach runs before onCreatePreferences, so the local system list is
 * filled from the hosting SettingsActivity before the screen is built. Once built, the fragment
 * listens for preference changes, logs each tracked switch to AnalyticsSettings and recomputes
 * which dependent switches are enabled, then unregisters in onDestroy.
 */
package com.dortedex.acs.settings

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.R
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.lib.security.BiometricsAuthenticator
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        const val TAG: String = "SETTINGS_PREFERENCE_FRAGMENT"
        /**
         * One tag is shared by all three PIN dialogs (enter, confirm and delete), so each of them
         * is shown under the same fragment-manager tag.
         */
        const val DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG: String = "DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG"
    }

    /**
     * Set only when the host is a SettingsActivity and cleared in onDetach; while it is null,
     * clicking the local-notifications entry navigates nowhere.
     */
    private var settingsFragmentListener: SettingsViewModel.SettingsFragmentListener? = null
    /**
     * Starts true and is set false only when the host reports an empty local system list; it
     * decides whether the local-notifications entry is clickable.
     */
    private var hasLocalSystems: Boolean = true
    /**
     * Holds the local systems whose per-system local-notification flag is on; it feeds the entry's
     * summary and the channel check in checkIfNotificationChannelsActive.
     */
    private val localNotificationSystems: MutableList<System> = mutableListOf()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        retainInstance = true
        // Must be set before the resource is inflated so the preferences read and write the
        // "settings_prefs" file rather than the default one.
        preferenceManager.sharedPreferencesName = "settings_prefs"
        addPreferencesFromResource(R.xml.preference_screen_settings)

        val remoteNotificationSwitch: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY)
        // Remote notifications can be toggled only while signed in, and this enabled flag also
        // counts in checkIfNotificationChannelsActive.
        remoteNotificationSwitch?.isEnabled = AccountPrefsHelper.getInstance().isSignedInToMyAxis()
        val localNotificationSettings: Preference? = findPreference(SettingsPrefsHelper.LOCAL_NOTIFICATIONS_KEY)

        localNotificationSettings?.let {
            it.isVisible = FeatureVisibilityHelper.isLocalConnectionNotificationSettingVisible()
            it.isEnabled = hasLocalSystems
            it.setOnPreferenceClickListener { _ ->
                settingsFragmentListener?.navigateToFragment(LocalNotificationsFragment())
                return@setOnPreferenceClickListener true
            }

            // When any system allows local notifications, a custom layout is used and the summary
            // lists their names.
            if (localNotificationSystems.isNotEmpty()) {
                it.layoutResource = R.layout.preference_local_system_text

                val sb = StringBuilder()
                // Joins the names with ", " and adds no trailing separator, so systems "Gate" and
                // "Lobby" give "Gate, Lobby".
                for (i in localNotificationSystems.indices) {
                    sb.append(localNotificationSystems[i].name)
                    if (i != localNotificationSystems.size - 1) {
                        sb.append(", ")
                    }
                }
                it.summary = sb.toString()
            } else {
                it.summary = getString(R.string.settings_local_notifications_summary)
            }
        }

        // Sets the PIN row's summary and click action for the first build.
        setDoorStationLockScreenPinCodeView()

        // Runs after the remote switch's enabled flag is set above, because channel activity
        // depends on that flag.
        updateAllNotificationSettings()
        // The non-null assertion relies on the manager exposing its SharedPreferences once a name
        // is set; onDestroy removes this registration.
        preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Each tracked key logs its new value, read back through SettingsPrefsHelper. Only the
     * door-station and remote keys also change which switches are enabled, and other keys are
     * ignored.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (key == SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY) {
            AnalyticsSettings.logDoorstationSettingChanged(SettingsPrefsHelper.receiveDoorstationCalls())
            updateDoorStationSubSettings()
        } else if (key == SettingsPrefsHelper.SHOW_MISSED_CALL_NOTIFICATIONS_KEY) {
            AnalyticsSettings.logShowMissedCallNotificationSettingChanged(SettingsPrefsHelper.showMissedCallNotifications())
        } else if (key == SettingsPrefsHelper.SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY) {
            AnalyticsSettings.logShowAnsweredByOtherDeviceNotification(SettingsPrefsHelper.showAnsweredByOtherDeviceNotifications())
        } else if (key == SettingsPrefsHelper.DYNAMIC_STREAMING_KEY) {
            AnalyticsSettings.logDynamicStreaming(SettingsPrefsHelper.allowDynamicStreaming())
        } else if (key == SettingsPrefsHelper.SHOW_SERVER_NOTIFICATIONS_KEY) {
            AnalyticsSettings.logServerNotification(SettingsPrefsHelper.showServerNotifications())
        } else if (key == SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY) {
            AnalyticsSettings.logRemoteNotifications(SettingsPrefsHelper.allowRemoteNotifications())
            // Toggling remote notifications can change whether any channel is active, so every
            // dependent switch is recomputed.
            updateAllNotificationSettings()
        }
    }

    private fun updateDoorStationSubSettings() {
        // Both child switches need an active channel and door-station calls turned on. With remote
        // off and no local systems, they stay disabled even when calls are on.
        val receiveCallsEnabled: Boolean = checkIfNotificationChannelsActive() && SettingsPrefsHelper.receiveDoorstationCalls()

        val missedCallNotificationsSwitch: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.SHOW_MISSED_CALL_NOTIFICATIONS_KEY)
        missedCallNotificationsSwitch?.isEnabled = receiveCallsEnabled

        val answeredByOtherDeviceNotificationsSwitch: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY)
        answeredByOtherDeviceNotificationsSwitch?.isEnabled = receiveCallsEnabled
    }

    /**
     * The receive-calls and server switches depend only on channel activity; the door-station
     * children are refreshed after them because they depend on it too.
     */
    private fun updateAllNotificationSettings() {
        val enableNotificationSettings = checkIfNotificationChannelsActive()
        val receiveCallsSetting: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY)
        receiveCallsSetting?.isEnabled = enableNotificationSettings
        val serverNotificationsSwitch: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.SHOW_SERVER_NOTIFICATIONS_KEY)
        serverNotificationsSwitch?.isEnabled = enableNotificationSettings

        updateDoorStationSubSettings()
    }

    /**
     * A channel counts as active when remote notifications are both toggleable (signed in) and
     * allowed, or when at least one local system allows notifications. If the remote switch is
     * absent, only local systems count. For example, signed out with the remote preference true
     * and one local system gives true through the local branch.
     */
    private fun checkIfNotificationChannelsActive(): Boolean {
        val remoteSwitch: SwitchPreferenceCompat? = findPreference(SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY)
        remoteSwitch?.let {
            return (it.isEnabled && SettingsPrefsHelper.allowRemoteNotifications()) || localNotificationSystems.isNotEmpty()
        }
        return localNotificationSystems.isNotEmpty()
    }

    private fun verifyIfSystemsEnabledLocalNotifications(localSystems: List<System>) {
        // The list is cleared before refilling so that repeated attaches add no duplicates; an
        // empty input also sets hasLocalSystems false.
        localNotificationSystems.clear()
        if (localSystems.isEmpty()) {
            hasLocalSystems = false
            return
        }

        for (system: System in localSystems) {
            if (SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId)) {
                localNotificationSystems.add(system)
            }
        }
    }

    /**
     * First PIN step: blank or whitespace-only input shows a toast and reopens this same dialog,
     * otherwise the entry goes to the confirmation step.
     */
    private fun attemptToSetDoorStationLockScreenPinCode() {
        val title = getString(R.string.settings_door_station_lock_screen_pin_code_title)
        val desc = getString(R.string.settings_door_station_lock_screen_pin_code_dialog_desc)
        val ok = getString(R.string.app_ok)
        val cancel = getString(R.string.app_cancel)

        TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
            title,
            desc,
            ok,
            cancel,
            DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
            parentFragmentManager,
            {
                if (it.isBlank()) {
                    Toast.makeText(context, getString(R.string.settings_door_station_lock_screen_pin_code_toast_invalid), Toast.LENGTH_SHORT).show()
                    attemptToSetDoorStationLockScreenPinCode()
                } else {
                    confirmToSetDoorStationLockScreenPinCode(it)
                }

            },
            null
        )
    }

    /**
     * Second PIN step: only an exact match saves the PIN and refreshes the row, while a mismatch
     * restarts from the first step, so both entries must be typed again.
     */
    private fun confirmToSetDoorStationLockScreenPinCode(desiredPinCode: String) {
        val title = getString(R.string.settings_door_station_lock_screen_pin_code_title)
        val desc = getString(R.string.settings_door_station_lock_screen_pin_code_dialog_desc_confirm)
        val ok = getString(R.string.app_ok)
        val cancel = getString(R.string.app_cancel)

        TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
            title,
            desc,
            ok,
            cancel,
            DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
            parentFragmentManager,
            {
                if (it == desiredPinCode) {
                    AccountPrefsHelper.getInstance().setDoorStationLockScreenPinCode(desiredPinCode)
                    setDoorStationLockScreenPinCodeView()
                    Toast.makeText(context, getString(R.string.settings_door_station_lock_screen_pin_code_toast_success), Toast.LENGTH_SHORT).show()
                } else {
                    attemptToSetDoorStationLockScreenPinCode()
                    Toast.makeText(context, getString(R.string.settings_door_station_lock_screen_pin_code_toast_mismatch), Toast.LENGTH_SHORT).show()
                }

            },
            null
        )
    }

    /**
     * The positive button removes the saved PIN and refreshes the row, so it offers setting a PIN
     * again.
     */
    private fun deleteApplicationPasswordDialog() {
        TwoButtonsDialogSupportFragment.showDialog(
            getString(R.string.settings_door_station_lock_screen_pin_code_dialog_title_delete),
            getString(R.string.settings_door_station_lock_screen_pin_code_dialog_desc_delete),
            getString(R.string.app_yes),
            getString(R.string.app_no),
            DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
            parentFragmentManager,
            {dialog: DialogInterface?, which: Int ->
                AccountPrefsHelper.getInstance().removePinCode()
                setDoorStationLockScreenPinCodeView()
                Toast.makeText(context, getString(R.string.settings_door_station_lock_screen_pin_code_toast_deleted), Toast.LENGTH_SHORT).show()
            },
            null
        )
    }

    /**
     * Picks the row's summary and click action from the saved PIN. A non-blank PIN shows
     * accent-coloured "done" text, and clicking offers deletion. Otherwise clicking starts PIN
     * entry, and only the summary text changes with whether biometric auth is possible on the
     * device.
     */
    private fun setDoorStationLockScreenPinCodeView() {
        val doorStationLockScreenPinCode: Preference? = findPreference(AccountPrefsHelper.KEY_LOCK_SCREEN_PIN_KEY)
        doorStationLockScreenPinCode?.let {
            val savedLockScreenPin: String = AccountPrefsHelper.getInstance().getDoorStationLockScreenPinCode()

            if (savedLockScreenPin.isNotBlank()) {
                val option = SpannableString(getString(R.string.settings_door_station_lock_screen_pin_code_done))
                // The colour span covers the whole text, from 0 to its length.
                option.setSpan(ForegroundColorSpan(resources.getColor(R.color.app_accent, null)), 0, option.length, 0)
                it.summary = option
                it.setOnPreferenceClickListener {
                    deleteApplicationPasswordDialog()
                    return@setOnPreferenceClickListener true
                }
            } else if (BiometricsAuthenticator.isBiometricAuthPossible(it.context)) {
                it.setOnPreferenceClickListener {
                    attemptToSetDoorStationLockScreenPinCode()
                    return@setOnPreferenceClickListener true
                }
                it.summary = getString(R.string.settings_door_station_lock_screen_pin_code_summary_with_biometric)
            } else {
                it.setOnPreferenceClickListener {
                    attemptToSetDoorStationLockScreenPinCode()
                    return@setOnPreferenceClickListener true
                }
                it.summary = getString(R.string.settings_door_station_lock_screen_pin_code_summary_no_biometric)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a SettingsActivity host supplies the listener and the local systems. A null list
        // returns early, which leaves hasLocalSystems true and the local list empty.
        if (context is SettingsActivity) {
            settingsFragmentListener = context
            verifyIfSystemsEnabledLocalNotifications(context.getLocalSystems() ?: return)
        }
    }

    override fun onDetach() {
        super.onDetach()
        settingsFragmentListener = null
    }

    override fun onDestroy() {
        // Pairs with the listener registration at the end of onCreatePreferences.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }
}
