/*
 * Shows the local notification settings screen, where the user clears battery optimization, picks
 * schedule behavior and turns notifications on or off for each local system. When preferences are
 * created, the local systems are loaded once from the Room DAO off the main thread and cached, and
 * then one switch is built for each system. Each onResume re-reads the battery optimization state
 * and the stored schedule, and from those sets which categories, descriptions and schedule entries
 * are visible and which switches are checked. Turning a switch on runs a verification through
 * LocalSystemVerificationModel first, which reports failures back through showFailDialog.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat

import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSettings
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.extensions.sizeUpFirstLetter
import com.dortedex.acs.helpers.AcsPreferenceCategory
import com.dortedex.acs.navigation.NavigationBasePreferenceFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import com.dortedex.acs.settings.LocalNotificationsHelper
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.ui.ClickableSwitchPreference
import com.dortedex.lib.log.AxisLog
import com.dortedex.schedule.DataStoreScheduleStorage
import com.dortedex.schedule.ScheduleStorage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * LocalNotificationFragment is managing the local notifications. Local systems can be configured
 * with local notifications.
 */
class LocalNotificationsFragment : NavigationBasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener,
    LocalSystemVerificationModel.LocalSystemVerificationListener {

    /**
     * Get main activity [ViewModel]
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        // Shares the activity-scoped view model with the host activity when attached; otherwise it
        // falls back to a view model scoped to this fragment.
        activity?.run { ViewModelProvider(this).get(MainActivityViewModel::class.java) }
            ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    /**
     * Local systems are lazy loaded together with a lock. This will ensure that it is only loaded
     * once.
     */
    private val localSystemsFetchLock: Any = Object()

    /**
     * Lazy loaded local systems
     */
    private var localSystems: List<SystemInfo>? = null

    /**
     * Get list of local systems
     */
    private fun getLocalSystems(): List<SystemInfo> {
        // Copies the field to a local so the null check and the return use the same reference.
        val systems = localSystems
        return if (systems != null) {
            systems
        } else {
            // Double-checked loading: the field is checked again inside the lock, so two callers
            // that both saw null still trigger only one database read, and every later call
            // returns the cached list.
            synchronized(localSystemsFetchLock) {
                localSystems ?: runBlocking(Dispatchers.IO) {
                    // Takes only the first emission of the DAO flow, so later database changes are
                    // not reflected in the cached list for the life of this fragment.
                    systemDao.getAllLocal().first().toSystemInfos()
                }.also { localSystems = it }
            }
        }
    }

    /**
     * Get local system dao
     */
    private val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance().systemInfoDao()
    }

    /**
     * The [LocalSystemVerificationModel] helps when validating a system when they are enabling local notifications.
     */
    private var localSystemVerificationModel = LocalSystemVerificationModel(this)

    /**
     * The last local system which local notification switch has been toggled.
     */
    private var switchedLocalSystem: SystemInfo? = null

    /**
     * Holds the notification schedule; only whether its time periods are empty is used here.
     */
    private val scheduleStorage: ScheduleStorage = DataStoreScheduleStorage()

    /**
     * Listener triggered if the [Preference] notifications without schedule is clicked.
     */
    private val scheduleDefaultPreferenceClickListener = Preference.OnPreferenceClickListener {
        navigateTo(LocalNotificationsFragmentDirections.actionLocalNotificationSettingsToNotificationSchedule())
        // Returning true marks the click as handled.
        true
    }

    /**
     * Listener used when switching the [ClickableSwitchPreference] with schedule.
     */
    private val scheduleSwitchClickListener = object : ClickableSwitchPreference.ClickListener {
        override fun onClick(itemView: View): Boolean {
            // The qualified this is needed because inside the object expression the navigateTo
            // extension would otherwise not resolve to the fragment.
            this@LocalNotificationsFragment.navigateTo(
                LocalNotificationsFragmentDirections.actionLocalNotificationSettingsToNotificationSchedule()
            )
            return true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before the XML is inflated, so that every preference reads and writes the
        // settings_prefs file rather than the default one.
        preferenceManager.sharedPreferencesName = "settings_prefs"
        addPreferencesFromResource(R.xml.preference_screen_local_notifications)

        findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                Intent().apply {
                    // Opens the system battery optimization list; on return, onResume re-checks
                    // the state and updates this screen.
                    action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                }.also { startActivity(it) }
                true
            }
        }

        findPreference<PreferenceCategory>(getString(R.string.local_notification_requirement_key))?.apply {
            title = sizeUpFirstLetter(getString(R.string.local_notification_menu_options))
        }

        // Registers this fragment as a listener, although onSharedPreferenceChanged ignores every
        // change.
        preferenceScreen.sharedPreferences?.also { preferences ->
            preferences.registerOnSharedPreferenceChangeListener(this)
        }

        // Fills the cache on the IO dispatcher first, so the getLocalSystems call inside
        // createLocalSystemPreferences finds the list already loaded and does not block the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) { getLocalSystems() }
            createLocalSystemPreferences()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = resources.getString(R.string.systems_list_local_title),
                navigationIcon = ToolbarIconResource(
                    iconImageResource = R.drawable.ic_back,
                    iconClickListener = { onBackPressedHandled() }
                )
            )
        )

        // Pushes the list down by the action bar height so the first rows are not hidden under the
        // toolbar.
        listView.setPadding(0, resources.getDimensionPixelSize(R.dimen.action_bar_default_height), 0, 0)
    }

    /**
     * Update padding to the listview when the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplied because the action bar height dimension can resolve to a different value in
        // the new configuration.
        listView.setPadding(0, resources.getDimensionPixelSize(R.dimen.action_bar_default_height), 0, 0)
    }

    /**
     * Refresh and create local system [Preference]s.
     */
    private fun createLocalSystemPreferences() {
        // Stops without building anything if the fragment has already lost its context by the time
        // the coroutine resumes.
        val ctx = context ?: return

        // Listen on clicks on no schedule
        findPreference<Preference>(getString(R.string.local_notifications_no_schedule_key))?.apply {
            onPreferenceClickListener = scheduleDefaultPreferenceClickListener
        } ?: return

        // Listen on clicks on periodically due to schedule
        findPreference<ClickableSwitchPreference>(getString(R.string.local_notifications_schedule_key))?.apply {
            setClickListener(scheduleSwitchClickListener)
        } ?: return

        // The systems category is shown only while battery optimization is ignored; each earlier
        // lookup also returns early if its preference is missing.
        val systemsCategory = findPreference<AcsPreferenceCategory>(getString(R.string.local_server_header_key))?.apply {
            isVisible = LocalNotificationsHelper.ignoringBatteryOptimization(ctx)
        } ?: return

        for (localSystem in getLocalSystems()) {
            val localSystemPreference = SwitchPreferenceCompat(preferenceScreen.context).apply {
                isIconSpaceReserved = false
                // Port-mapped systems get their own icon; all others get the local icon.
                icon = if(localSystem.isPortMapped)
                    AppCompatResources.getDrawable(ctx, R.drawable.ic_port_mapped)
                else AppCompatResources.getDrawable(ctx, R.drawable.ic_local)
                title = localSystem.name
                // Each key is built from the database id, so setLocalNotificationForSystems can
                // find this switch again later by the same key.
                key = SettingsPrefsHelper.constructLocalSystemPrefKey(localSystem.databaseId)
                onPreferenceChangeListener = LocalPreferenceChangeListener(localSystem.databaseId, ctx)
            }

            // One observer is added per system. Each emitted pair is (database id, enabled), and
            // only the observer whose id matches acts, enabling or disabling just that system's
            // switch while verification runs.
            localSystemVerificationModel.enableLiveData.observe(this@LocalNotificationsFragment) { systemState ->
                if (systemState.first == localSystem.databaseId) {
                    localSystemPreference.isEnabled = systemState.second
                }
            }

            systemsCategory.addPreference(localSystemPreference)
        }
    }

    /**
     * Inner class which implements the listener used when a local systems local notification switch is toggled.
     */
    inner class LocalPreferenceChangeListener(val systemDatabaseId: Long, val context: Context) : Preference.OnPreferenceChangeListener {
        /**
         * Returning false at the end stops the framework from applying newValue itself. The
         * coroutine sets isChecked explicitly, so turning a switch on takes effect only after
         * verification succeeds.
         */
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            lifecycleScope.launch {
                with(preference as SwitchPreferenceCompat) {
                    when (newValue) {
                        true -> {
                            if (performSystemVerification(systemDatabaseId, context)) {
                                // Checked only when verification returns true; on failure the
                                // switch stays off and the failed system is kept in
                                // switchedLocalSystem.
                                isChecked = true
                                // The service connects the system now that its switch is on.
                                LocalNotificationService.start(context)
                                AnalyticsSettings.logLocalNotifications(true, title.toString())
                            }
                        }
                        false -> {
                            isChecked = false
                            // Turning a switch off needs no verification: it unchecks at once and
                            // stops that one system's connection.
                            LocalNotificationsHelper.stopSystemConnection(context, systemDatabaseId)
                            AnalyticsSettings.logLocalNotifications(false, title.toString())
                        }
                    }
                }
            }
            return false
        }
    }

    /**
     * Make system connection validation.
     */
    suspend fun performSystemVerification(systemDatabaseId: Long, context: Context): Boolean {
        // A non-null result from verifyLocalSystem signals failure: the returned system is stored
        // and false is returned. A null result means the system passed and true is returned.
        return localSystemVerificationModel.verifyLocalSystem(context, systemDatabaseId)?.let {
            switchedLocalSystem = it
            false
        } ?: true
    }

    /**
     * Make local notifications switch changes for each system.
     */
    private fun setLocalNotificationForSystems() {
        // List all local systems and update switches which are clicked for each of them.
        for (localSystem in localSystems ?: return) {
            // Reads localSystems directly instead of calling getLocalSystems, so nothing is loaded
            // here; if the cache is still null the loop is skipped. Each switch is then checked
            // from the stored per-system setting.
            findPreference<SwitchPreferenceCompat>(SettingsPrefsHelper.constructLocalSystemPrefKey(localSystem.databaseId))
                ?.apply {
                    isChecked = SettingsPrefsHelper.allowLocalNotificationsForSystem(localSystem.databaseId)
                }
        }
    }

    /**
     * Handling menu rules for having battery optimization.
     */
    private fun verifyBatteryOpt(): Boolean {
        // Handle turned battery optimization off
        return if (LocalNotificationsHelper.ignoringBatteryOptimization(context)) {
            // The summary is only styled when a context is available; the method returns true
            // either way.
            context?.let {
                // Set the summary
                val summary = SpannableString(getString(R.string.button_done)).apply {
                    // The span runs from 0 to the string's full length, so the whole done text is
                    // drawn in the accent color.
                    setSpan(ForegroundColorSpan(it.getColor(R.color.app_accent)), 0, length, 0)
                }

                findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.apply {
                    this.summary = summary
                }
            }
            true
        } else {
            // Without the exemption, the summary goes back to the plain description text and the
            // method returns false.
            findPreference<Preference>(getString(R.string.local_notification_battery_opt_key))?.apply {
                summary = getString(R.string.local_notification_battery_opt_desc)
            }
            false
        }
    }

    /**
     * Verifying required system settings by selecting correct menu settings.
     */
    private fun verifyRequiredSystemSettings() {
        // Returns without changing anything if either schedule preference is missing from the
        // screen.
        val noSchedulePref = findPreference<Preference>(getString(R.string.local_notifications_no_schedule_key))
            ?: return

        val switchSchedulePref = findPreference<ClickableSwitchPreference>(getString(R.string.local_notifications_schedule_key))
            ?: return

        val systemsCategory = findPreference<PreferenceCategory>(getString(R.string.local_server_header_key))!!
        val requirementCategory = findPreference<PreferenceCategory>(getString(R.string.local_notification_requirement_key))!!
        val descriptionCard = findPreference<Preference>(getString(R.string.local_notification_description_card_key))!!
        val description = findPreference<Preference>(getString(R.string.local_notification_description_key))!!

        // Updates the battery optimization summary as a side effect, and its result decides every
        // visibility below.
        val ignoringBatteryOptimization = verifyBatteryOpt()

        if (ignoringBatteryOptimization) {
            // Schedule visibility changes only while battery optimization is ignored. With no time
            // periods, the no-schedule entry is shown and the schedule switch is hidden; once any
            // period exists, the reverse applies.
            CoroutineScope(Dispatchers.Main).launch {
                val emptySchedule = scheduleStorage.getSchedule().timePeriods.isEmpty()
                noSchedulePref.isVisible = emptySchedule
                switchSchedulePref.isVisible = !emptySchedule
            }
        }

        // The systems list and the requirement section are mutually exclusive: for example, with
        // optimization still active, only the requirement category and the description card are
        // shown.
        systemsCategory.isVisible = ignoringBatteryOptimization
        requirementCategory.isVisible = !ignoringBatteryOptimization
        descriptionCard.isVisible = !ignoringBatteryOptimization
        description.summary = if(ignoringBatteryOptimization) {
            getString(R.string.local_notification_menu_full_description)
        }  else {
            getString(R.string.local_notification_menu_description)
        }

        // Re-syncs the switches with the stored settings, since they may have changed while the
        // screen was paused.
        setLocalNotificationForSystems()
    }

    override fun onSharedPreferenceChanged(pref: SharedPreferences?, key: String?) {
        /**
         * We can safely ignore updates for shared preferences.
         * When the page is loaded and a Preference is updated, it also parse changes in here.
         * This fact mean that we can't determine what's actually happened.
         */
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show local notification settings")

        // Makes the navigation view visible each time this screen's view is created.
        mainViewModel.navViewVisible(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        // Everything on the screen is re-evaluated on each resume, including after returning from
        // the system battery settings.
        super.onResume()

        // Go through system states and verify them
        verifyRequiredSystemSettings()
    }

    /**
     * Get safely the parent fragment manager to make sure data is still valid.
     */
    private val parentFragmentManagerNullable: FragmentManager?
        get() = try {
            // parentFragmentManager throws IllegalStateException when the fragment is not
            // attached; the exception is logged and null is returned instead.
            parentFragmentManager
        } catch (e: IllegalStateException) {
            AxisLog.e("No parent fragment manager found!", e)
            null
        }

    override fun showFailDialog(error: Pair<String, String>) {
        // Called back by the verification model; the dialog is skipped when there is no fragment
        // manager or no context to show it with.
        val fm = parentFragmentManagerNullable ?: return
        context?.also {
            LocalNotificationsHelper.showFailDialog(it, error, fm)
        }
    }
}
