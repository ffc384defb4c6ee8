/*
 * Builds the settings screen for local notifications: two requirement rows (battery optimization
 * exemption and location access) open the matching system settings, and a category holds one
 * switch per stored system that has no remote access. Each resume and each location mode change
 * broadcast re-check both requirements, show the system category only when both pass, and reload
 * every switch from the saved setting. Turning a switch on runs an asynchronous check in
 * LocalSystemVerificationModel and checks the switch only when that check returns null; otherwise
 * the returned system is kept so the location permission result can retry it. The model's LiveData
 * pairs a system id with a value, and every switch filters on its own id.
 */
package com.dortedex.acs.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.System
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.helpers.LocationPermissionHelper
import com.dortedex.acs.notifications.local.LocalNotificationSystemView
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import kotlinx.coroutines.launch

class LocalNotificationsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener,
    LocalSystemVerificationModel.LocalSystemVerificationListener {

    /**
     * Set only when the host is a SettingsActivity and cleared in onDetach; handed to each switch
     * view when it is built.
     */
    private var settingsFragmentListener: SettingsViewModel.SettingsFragmentListener? = null
    /**
     * Filled by retrieveLocalSystems; stays empty if there is no context at that moment, and then
     * no switches are created.
     */
    private var localSystems = emptyList<System>()
    /**
     * Built with this fragment as its listener, so the model can call showPermissionDialog and
     * showFailDialog.
     */
    private val localSystemVerificationModel: LocalSystemVerificationModel =
        LocalSystemVerificationModel(this)

    /**
     * Holds the system whose last verification did not pass, so onRequestPermissionsResult knows
     * which switch to update.
     */
    private var switchedLocalSystem: System? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run before addPreferencesFromResource so the screen reads and writes the
        // "settings_prefs" file.
        preferenceManager.sharedPreferencesName = "settings_prefs"
        // Registered here and unregistered in onDestroy. The receiver property is initialized at
        // construction, so it already exists at this point.
        activity?.registerReceiver(deviceStateReceiver, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
        addPreferencesFromResource(R.xml.preference_screen_local_notifications)
        // The result of the system screen is not returned here; onResume re-checks the requirement
        // when the user comes back.
        findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.apply {
            setOnPreferenceClickListener {
                startActivity(Intent().apply {
                    action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                })
                true
            }
        }
        findPreference<Preference>(getString(R.string.local_notification_location_opt_key))?.apply {
            setOnPreferenceClickListener {
                startActivity(Intent().apply {
                    action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                })
                true
            }
        }

        // The listener body is empty, so the registration has no effect on the screen.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
        // Must run before createLocalSystemPreferences, which builds from localSystems.
        retrieveLocalSystems()
        createLocalSystemPreferences(localSystems)
    }

    private fun retrieveLocalSystems() {
        context?.let {
            // Systems with remote access are left out, so they never get a switch.
            localSystems = SystemDatabaseReader(it.contentResolver).getAll().filter { system ->
                !system.hasRemoteAccess()
            }
        }
    }

    private fun createLocalSystemPreferences(systems: List<System>) {
        // The double bang throws if the layout lacks this category.
        val category =
            findPreference<PreferenceCategory>(getString(R.string.local_server_header_key))!!
        // Starts from the battery check alone; onResume then applies both requirements.
        category.isVisible = LocalNotificationsHelper.ignoringBatteryOptimization(context)

        systems.forEach { systemEntity ->
            val localSysPreference = LocalNotificationSystemView(
                preferenceScreen.context,
                settingsFragmentListener,
                systemEntity
            ).apply {
                isIconSpaceReserved = false
                context?.let { context ->
                    title = systemEntity.name
                    // The same key lets findPreference locate this switch again in the permission
                    // callback and when states are reloaded.
                    key = SettingsPrefsHelper.constructLocalSystemPrefKey(systemEntity.databaseId)
                    // A system without SSIDs gets no initial summary, though the summary LiveData
                    // can still set one.
                    if(systemEntity.ssids.isNotEmpty()) summary = getSummary(systemEntity, context)
                    onPreferenceChangeListener = LocalPreferenceChangeListener(systemEntity.databaseId, context)
                    // Every switch observes the same LiveData and reacts only to pairs whose first
                    // value is its own database id.
                    localSystemVerificationModel.getEnableLiveData().observe(this@LocalNotificationsFragment) {
                        if(it.first == systemEntity.databaseId) isEnabled = it.second
                    }
                    localSystemVerificationModel.getSummaryLiveData().observe(this@LocalNotificationsFragment) {
                        if(it.first == systemEntity.databaseId) summary = it.second
                    }
                }
            }
            category.addPreference(localSysPreference)
        }
    }

    /**
     * Records that a location decision was made, then acts on switchedLocalSystem if set: granted
     * reruns verification and checks the switch only when it passes; denied or empty results
     * uncheck it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Location permission request
            LocationPermissionHelper.PERMISSIONS_REQUEST_LOCATION -> {
                SharedPrefsHelper.getInstance().setHasLocationPermissionDecisionBeenMade(true)
                switchedLocalSystem?.also { system ->
                    findPreference<LocalNotificationSystemView>(SettingsPrefsHelper.constructLocalSystemPrefKey(system.databaseId))!!.also { preference ->
                        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            context?.also { context ->
                                lifecycleScope.launch {
                                    // A new failure stores the system in switchedLocalSystem
                                    // again.
                                    val ready = performSystemVerification(system.databaseId, context)
                                    if (ready) preference.isChecked = true
                                }
                            }
                        } else preference.isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Null from the model means the system is ready, giving true; any returned system is
     * remembered and false is returned.
     */
    private suspend fun performSystemVerification(systemDatabaseId: Long, context: Context): Boolean {
        val system = localSystemVerificationModel.verifyLocalSystem(context, systemDatabaseId)
        return if (system == null) true else {
            switchedLocalSystem = system
            false
        }
    }

    /**
     * Systems whose switch cannot be found are skipped.
     */
    private fun setLocalNotificationForSystems() {
        localSystems.forEach { system ->
            findPreference<LocalNotificationSystemView>(SettingsPrefsHelper.constructLocalSystemPrefKey(system.databaseId))?.also {
                it.isChecked = SettingsPrefsHelper.allowLocalNotificationsForSystem(
                    system.databaseId
                )
            }
        }
    }

    /**
     * When battery optimization is ignored, the summary becomes the done text tinted with the
     * accent color over its full length; otherwise it shows the description. Returns whether the
     * requirement is met.
     */
    private fun verifyBatteryOpt(): Boolean {
        return if (LocalNotificationsHelper.ignoringBatteryOptimization(context)) {
            // With no context the summary is left unchanged, but true is still returned.
            context?.also { context ->
                SpannableString(getString(R.string.local_notification_system_setting_done)).let { spanAccent ->
                    spanAccent.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.app_accent)),
                        0,
                        spanAccent.length,
                        0
                    )
                    findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.also {
                        it.summary = spanAccent
                    }
                }
            }
            true
        } else {
            findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.also {
                it.summary = getString(R.string.local_notification_battery_opt_desc)
            }
            false
        }
    }

    /**
     * Same pattern as verifyBatteryOpt for the location requirement, using
     * LocalNotificationsHelper.hasLocationAccess.
     */
    private fun verifyLocationAccess(): Boolean {
        return if (LocalNotificationsHelper.hasLocationAccess(context)) {
            context?.also { context ->
                SpannableString(getString(R.string.local_notification_system_setting_done)).let { spanAccent ->
                    spanAccent.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.app_accent)),
                        0,
                        spanAccent.length,
                        0
                    )
                    findPreference<Preference>(getString(R.string.local_notification_location_opt_key))?.also {
                        it.summary = spanAccent
                    }
                }
            }
            true
        } else {
            findPreference<Preference>(getString(R.string.local_notification_location_opt_key))?.also {
                it.summary = getString(R.string.local_notification_location_opt_desc)
            }
            false
        }
    }

    private fun verifyRequiredSystemSettings() {
        // Both categories must exist or the double bang throws. After the visibility update, every
        // switch is reloaded from the saved setting.
        findPreference<PreferenceCategory>(getString(R.string.local_server_header_key))!!.also { category ->
            findPreference<PreferenceCategory>(getString(R.string.local_notification_requirement_key))!!.also {
                // Both checks run before the && so both summaries refresh. Example: location on
                // and battery not exempt gives false, so the systems are hidden and the
                // requirements stay shown.
                val locationAccessVerified = verifyLocationAccess()
                val batteryOptVerified = verifyBatteryOpt()
                val allVerified = locationAccessVerified && batteryOptVerified
                category.isVisible = allVerified
                it.isVisible = !allVerified
            }
        }.also { setLocalNotificationForSystems() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves the listener null.
        if (context is SettingsActivity) {
            settingsFragmentListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        settingsFragmentListener = null
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

    }

    override fun onResume() {
        super.onResume()
        // Catches changes the user made in the system settings screens opened by the requirement
        // rows.
        verifyRequiredSystemSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreatePreferences.
        activity?.unregisterReceiver(deviceStateReceiver)
    }

    /**
     * Called by the verification model when location permission is needed.
     */
    override fun showPermissionDialog() {
        context?.also { context ->
            LocalNotificationsHelper.showFailDialogForLocationPermission(
                context,
                this,
                parentFragmentManager
            )
        }
    }

    override fun showFailDialog(error: Pair<String, String>) {
        LocalNotificationsHelper.showFailDialog(error, parentFragmentManager)
    }

    /**
     * Only the location mode change action is handled; it re-runs the same check as onResume.
     */
    private val deviceStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                LocationManager.MODE_CHANGED_ACTION -> verifyRequiredSystemSettings()
            }
        }
    }

    /**
     * Inner class so it can reach lifecycleScope and performSystemVerification of the fragment.
     */
    inner class LocalPreferenceChangeListener(
        val systemDatabaseId: Long,
        val context: Context
    ): Preference.OnPreferenceChangeListener {

        /**
         * Applies the switch change asynchronously. Enabling only checks the switch after the
         * system verification succeeds, so the immediate change is always rejected.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any) : Boolean {
            // Runs in the fragment's lifecycle scope, so the work is cancelled when that lifecycle
            // is destroyed.
            lifecycleScope.launch {
                (preference as LocalNotificationSystemView).also {
                    when (newValue) {
                        true -> {
                            // On failure the switch stays off, and the remembered system lets a
                            // granted permission retry.
                            if (performSystemVerification(systemDatabaseId, context)) {
                                it.isChecked = true
                                AnalyticsSettings.logLocalNotifications(true)
                            }
                        }
                        // Turning off needs no check: the switch is cleared, the system connection
                        // stopped and the change logged.
                        false -> {
                            it.isChecked = false
                            LocalNotificationsHelper.stopSystemConnection(context, systemDatabaseId)
                            AnalyticsSettings.logLocalNotifications(false)
                        }
                    }
                }
            }
            return false
        }
    }

    companion object {
        const val TAG = "LOCAL_NOTIFICATIONS_SETTINGS_PREFERENCE_FRAGMENT"

        /**
         * "all_connection" and "only_wifi_connection" map to fixed strings; any other value lists
         * the SSIDs.
         */
        fun getSummary(system: System, context: Context): String {
            return StringBuilder().apply {
                when (SettingsPrefsHelper.getLocalNotificationConnectionType(system.databaseId)) {
                    "all_connection" -> append(context.getString(R.string.local_notification_system_connection_type_all))
                    "only_wifi_connection" -> append(context.getString(R.string.local_notification_system_connection_type_only_wifi))
                    else -> {
                        system.ssids.forEachIndexed { index, ssid ->
                            append(ssid)
                            // Skips the separator after the last entry, so ["Home", "Lab"] yields
                            // "Home, Lab".
                            if (index != system.ssids.size - 1) append(", ")
                        }
                    }
                }
            }.toString()
        }
    }
}
