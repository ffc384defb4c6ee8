/*
 * Shows the notification settings screen, stored in the "settings_prefs" shared preferences, and
 * enables each switch only when some notification channel is active. onCreatePreferences inflates
 * the screen, wires the click handlers and registers the fragment as a preference change listener.
 * onViewCreated then loads the local systems on an IO thread, fills localNotificationSystems and
 * hasLocalSystems, and refreshes the enabled states and the local-notifications summary. Each
 * preference change logs an analytics event and re-runs the enable logic where needed. onResume
 * refreshes the permission subtext and syncs subscriptions, and onDestroy unregisters the
 * listener.
 */
package com.dortedex.acs.navigation.more.notificationsettings

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSettings
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.helpers.AppPermissions
import com.dortedex.acs.navigation.NavigationBasePreferenceFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionBookkeeper
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.schedule.DataStoreScheduleStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class NotificationSettingsFragment : NavigationBasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lazy, so the database instance is first fetched inside
     * verifyIfSystemsEnabledLocalNotifications on the IO dispatcher rather than at construction.
     */
    private val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance()
            .systemInfoDao()
    }

    private val scheduleStorage = DataStoreScheduleStorage()
    /**
     * Starts true, so the local notifications entry is enabled in onCreatePreferences until the
     * query finds no local systems. Nothing in this fragment sets it back to true.
     */
    private var hasLocalSystems = true
    /**
     * Holds the local systems that allow local notifications, in database order. It is empty until
     * the first query finishes, and it is cleared at the start of each query.
     */
    private val localNotificationSystems = mutableListOf<SystemInfo>()

    private val mainViewModel: MainActivityViewModel
            by lazy {
                // Uses the activity-scoped instance so the toolbar content reaches the shared view
                // model, and falls back to a fragment-scoped one when detached.
                activity?.let { ViewModelProvider(it)[MainActivityViewModel::class.java] }
                    ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
            }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before the screen is inflated so the preferences and the listener registered
        // below all use this file.
        preferenceManager.sharedPreferencesName = "settings_prefs"
        addPreferencesFromResource(R.xml.preference_screen_notification_settings)

        // Handle app notification auth.
        findPreference<Preference>(SettingsPrefsHelper.POST_NOTIFICATIONS_KEY)?.apply {
            layoutResource = R.layout.preference_text_with_subtext
            // Sets the first value only, because the user can change the permission in system
            // settings; onResume recomputes it.
            updateAppNotificationsSubtext(this)
            setOnPreferenceClickListener {
                launchAppNotificationSettings(this)
                true
            }
        }

        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY)?.also {
            // A disabled remote switch counts as remote notifications off in
            // checkIfNotificationChannelsActive, so signing out also disables the dependent
            // switches.
            it.isEnabled = AccountPrefsHelper.getInstance().isSignedInToMyAxis()
        }

        findPreference<Preference>(SettingsPrefsHelper.LOCAL_NOTIFICATIONS_KEY)?.apply {
            layoutResource = R.layout.preference_text_with_subtext
            // Uses the initial true value; onViewCreated corrects it once the query is done.
            isEnabled = hasLocalSystems
            setOnPreferenceClickListener {
                this@NotificationSettingsFragment.navigateTo(
                    NotificationSettingsFragmentDirections.actionNotificationSettingsToLocalNotificationSettings()
                )
                true
            }
        }

        // Makes every switch change on this screen reach onSharedPreferenceChanged; onDestroy
        // removes it.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY -> {
                AnalyticsSettings.logDoorstationSettingChanged(SettingsPrefsHelper.receiveDoorstationCalls())
                updateDoorStationSubSettings()
            }
            SettingsPrefsHelper.SHOW_MISSED_CALL_NOTIFICATIONS_KEY -> {
                AnalyticsSettings.logShowMissedCallNotificationSettingChanged(SettingsPrefsHelper.showMissedCallNotifications())
            }
            SettingsPrefsHelper.SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY -> {
                AnalyticsSettings.logShowHandledByOtherDeviceNotification(SettingsPrefsHelper.showAnsweredByOtherDeviceNotifications())
            }
            SettingsPrefsHelper.SHOW_SERVER_NOTIFICATIONS_KEY -> {
                AnalyticsSettings.logServerNotification(SettingsPrefsHelper.showServerNotifications())
            }
            SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY -> {
                AnalyticsSettings.logRemoteNotifications(SettingsPrefsHelper.allowRemoteNotifications())
                // Toggling remote notifications can change whether any channel is active, so every
                // dependent switch is re-evaluated.
                updateAllNotificationSettings()
            }
            SettingsPrefsHelper.LOCAL_NOTIFICATIONS_SCHEDULE_KEY -> {
                // Runs in a scope not tied to the fragment, so the schedule read and the logging
                // still finish if the screen closes first.
                CoroutineScope(Dispatchers.IO).launch {
                    val schedule = scheduleStorage.getSchedule()
                    val timePeriodsCount = schedule.timePeriods.size
                    val isScheduleActive = SettingsPrefsHelper.isLocalNotificationsScheduleEnabled()
                    AnalyticsSettings.logLocalNotificationScheduleToggled(
                        isScheduleActive,
                        timePeriodsCount
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AxisLog.i("Show notification settings view")

        viewLifecycleOwner.lifecycleScope.launch {
            // Stops if the fragment is detached when the coroutine starts.
            val resources = context?.resources ?: return@launch

            // Must finish before updateAllNotificationSettings, because the channel check reads
            // the list this call fills.
            verifyIfSystemsEnabledLocalNotifications()
            updateAllNotificationSettings()

            findPreference<Preference>(SettingsPrefsHelper.LOCAL_NOTIFICATIONS_KEY)?.also {
                it.isEnabled = hasLocalSystems
                if (localNotificationSystems.isNotEmpty()) {
                    val builder = StringBuilder()
                    // Joins the names with ", ", so two systems named A and B give the summary "A,
                    // B" with no trailing separator.
                    for (i in 0 until localNotificationSystems.size) {
                        builder.append(localNotificationSystems[i].name)
                        if (i != localNotificationSystems.size - 1)
                            builder.append(", ")
                    }
                    it.summary = builder.toString()
                } else it.summary =
                    resources.getString(R.string.settings_local_notifications_summary)
            }
        }

        mainViewModel.setToolbarContent(ToolbarContent(
            resources.getString(R.string.settings_notification_title), null,
            ToolbarIconResource(R.drawable.ic_back) { onBackPressedHandled() }
        ))
        // Offsets the list by the action bar height so the first preference is not hidden under
        // the toolbar.
        listView.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.action_bar_default_height),
            0,
            0
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The action bar height dimension can differ after a configuration change, so the padding
        // is reapplied.
        listView.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.action_bar_default_height),
            0,
            0
        )
    }

    override fun onDestroy() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findPreference<Preference>(SettingsPrefsHelper.POST_NOTIFICATIONS_KEY)?.also {
            updateAppNotificationsSubtext(it)
        }

        // Syncs on every resume, including a return from the system notification settings.
        NSSubscriptionBookkeeper.getInstance().sync()
    }

    private fun updateDoorStationSubSettings() {
        // The sub-settings need an active channel and doorstation calls turned on. With calls off
        // they stay disabled even if channels are active.
        val enabled = checkIfNotificationChannelsActive() && SettingsPrefsHelper.receiveDoorstationCalls()
        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.SHOW_MISSED_CALL_NOTIFICATIONS_KEY)?.also {
            it.isEnabled = enabled
        }
        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY)?.also {
            it.isEnabled = enabled
        }
    }

    private fun updateAllNotificationSettings() {
        val channelsActive = checkIfNotificationChannelsActive()
        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.RECEIVE_DOORSTATION_CALLS_KEY)?.also {
            it.isEnabled = channelsActive
        }
        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.SHOW_SERVER_NOTIFICATIONS_KEY)?.also {
            it.isEnabled = channelsActive
        }
        // Runs last so the sub-settings use the same channel rules as their parent switches.
        updateDoorStationSubSettings()
    }

    /**
     * Returns true when the remote switch is both enabled and on, or when any local system allows
     * local notifications. Example: if the user is signed out, the remote switch is disabled, so
     * with an empty list the result is false. If the remote preference is missing, only local
     * systems count.
     */
    private fun checkIfNotificationChannelsActive(): Boolean {
        findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.REMOTE_NOTIFICATIONS_KEY)?.also {
            if (!it.isEnabled || !SettingsPrefsHelper.allowRemoteNotifications())
                // Check possible systems with enabled local notifications
                if (localNotificationSystems.isEmpty()) return false
        } ?: run {
            // Without the remote setting, only local notifications count
            if (localNotificationSystems.isEmpty()) return false
        }
        return true
    }

    /**
     * Runs on IO and mutates the fragment's fields from there. When systems exist but none allows
     * local notifications, hasLocalSystems stays true while the list stays empty.
     */
    private suspend fun verifyIfSystemsEnabledLocalNotifications(): Unit =
        withContext(Dispatchers.IO) {
            localNotificationSystems.clear()
            // first() takes only the current emission, so later database changes are not seen
            // until the view is created again.
            val systems = systemDao.getAllLocal().first().toSystemInfos()
            if (systems.isEmpty())
                hasLocalSystems = false
            else for (system in systems)
                if (SettingsPrefsHelper.allowLocalNotificationsForSystem(system.databaseId))
                    localNotificationSystems.add(system)
        }

    private fun launchAppNotificationSettings(pref: Preference) {
        val intent = Intent()
        // Opens the system's per-app notification page for this package. The new-task flag is
        // added to the intent before it starts.
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, pref.context.packageName)
        startActivity(intent)
    }

    private fun updateAppNotificationsSubtext(pref: Preference) {
        // Picks the allowed or blocked text from the current notification permission state.
        pref.summary = pref.context.getString(
            if (AppPermissions.hasNotificationPermission(pref.context))
                R.string.settings_post_notifications_allowed
            else
                R.string.settings_post_notifications_blocked
        )
    }
}
