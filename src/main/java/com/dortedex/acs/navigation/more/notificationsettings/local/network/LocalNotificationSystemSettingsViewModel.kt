/*
 * Backs the local-notification settings screen for one system: the record is loaded from the
 * database by id, and the screen state is exposed through LiveData. As listener for the
 * connection-type dialog and the SSID adapter, it handles their callbacks. Dialogs are requested
 * by posting a tag/argument pair for the observing UI to show. updateAndSyncStates re-reads prefs
 * and the record, and switchClicked either switches notifications off or runs verifySystem, which
 * turns them on only when verification returns null. A connection-type change is forwarded to
 * LocalNotificationService by intent.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.app.Application
import android.content.Intent
import android.text.SpannableString

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.database.SystemSsidDatabaseHelper
import com.dortedex.acs.extensions.sizeUpFirstLetter
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import com.dortedex.acs.settings.LocalNotificationsHelper
import com.dortedex.acs.settings.SettingsPrefsHelper

import kotlinx.coroutines.launch

class LocalNotificationSystemSettingsViewModel(
    private val app: Application,
    private val systemDbId: Long,
    val localSystemVerificationModel: LocalSystemVerificationModel
) : AndroidViewModel(app),
    ConnectionTypeDialogFragment.ConnectionTypeDialogListener,
    LocalNotificationSsidAdapter.LocalNotificationSsidAdapterListener {

    /**
     * Read once, synchronously, at construction; later refreshes go only to the adapter, so this
     * field keeps the record as first loaded.
     */
    private val system: SystemInfo =
        SystemDatabaseReader(app.contentResolver).get(systemDbId)

    /**
     * Passing this view model as the listener routes SSID delete requests back into onDeleteSsid.
     */
    private val ssidAdapter: LocalNotificationSsidAdapter =
        LocalNotificationSsidAdapter(system, localNotificationSsidAdapterListener = this)

    // Livedata objects
    val ssidAdapterLiveData: MutableLiveData<LocalNotificationSsidAdapter> =
        MutableLiveData<LocalNotificationSsidAdapter>().apply {
            value = ssidAdapter
        }
    /**
     * First is the fragment tag to show, second an optional argument: the SSID for the delete
     * dialog, null for the others.
     */
    val dialogLiveData: MutableLiveData<Pair<String, String?>> = MutableLiveData()
    val connectionTypeSubtitle: MutableLiveData<String> = MutableLiveData()
    val hasLocalNotificationEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val hasSpecifiedNetworksShown: MutableLiveData<Boolean> = MutableLiveData()
    val selectedSystem: MutableLiveData<SystemInfo> = MutableLiveData<SystemInfo>().apply {
        value = system
    }

    val associatedSsidTitle: MutableLiveData<SpannableString> =
        MutableLiveData<SpannableString>().apply {
            value = sizeUpFirstLetter(
                app.resources.getString(R.string.local_notification_system_setting_associated_ssid_title))
        }

    // Shows connection type dialog
    fun showConnectionTypeDialog() {
        // postValue delivers on the main thread later, so two quick requests before delivery
        // collapse into the last one.
        dialogLiveData.postValue(Pair("connection_type_fragment_tag", null))
    }

    // Handles add ssid dialog
    fun showAddSsidDialog() {
        dialogLiveData.postValue(Pair("add_ssid_fragment_tag", null))
    }

    // Handles system local notification connection switch
    fun switchClicked() {
        // While the switch state is still null (before updateAndSyncStates has posted it), a click
        // does nothing.
        hasLocalNotificationEnabled.value?.let { enabled ->
            if (enabled) {
                viewModelScope.launch {
                    // The connection is stopped first, then the UI flags are cleared, and the
                    // stored pref is written last.
                    LocalNotificationsHelper.stopSystemConnection(app, system.databaseId)
                    hasLocalNotificationEnabled.value = false
                    hasSpecifiedNetworksShown.value = false
                    SettingsPrefsHelper.setLocalNotificationsForSystem(
                        system.databaseId,
                        false
                    )
                }
            } else {
                // verifySystem suspends, so it runs in viewModelScope and is cancelled if the view
                // model is cleared.
                viewModelScope.launch { verifySystem() }
            }
        }
    }

    // Update states from prefs and the system stored in db
    fun updateAndSyncStates() {
        connectionTypeSubtitle.postValue(
            determineConnectionTypeSubtitle(
                systemDbId,
                app
            )
        )
        hasLocalNotificationEnabled.postValue(
            SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId)
        )
        // The network list shows only when notifications are on and the type is
        // "only_associated_ssid"; for example, enabled with "only_wifi_connection" gives false.
        hasSpecifiedNetworksShown.postValue(
            SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId) &&
                    SettingsPrefsHelper.getLocalNotificationConnectionType(systemDbId) == "only_associated_ssid"
        )
        // The adapter gets a fresh database read, while the system field is left unchanged.
        ssidAdapter.syncSystemFromDatabase(
            SystemDatabaseReader(
                app.contentResolver
            ).get(systemDbId)
        )
    }

    // Local system verification
    suspend fun verifySystem() {
        // A null result means verification passed; any non-null result leaves the switch off and
        // does not touch the stored pref.
        when (localSystemVerificationModel.verifyLocalSystem(app, system.databaseId)) {
            null -> { // Positive responses
                // Direct value assignment needs the main thread, which viewModelScope's default
                // dispatcher provides.
                hasLocalNotificationEnabled.value = true
                SettingsPrefsHelper.setLocalNotificationsForSystem(
                    system.databaseId,
                    true
                )
                hasSpecifiedNetworksShown.value =
                    SettingsPrefsHelper.getLocalNotificationConnectionType(system.databaseId) == "only_associated_ssid"
                // The current Wi-Fi SSID is added (and stored, as the add dialog stores it) when
                // there is one. Nothing is added when it is null.
                WifiHelper.getNetworkSSID()?.let { ssid ->
                    if (ssidAdapter.addSsidToList(ssid)) {
                        // The SSID is stored in the database only when addSsidToList returns true.
                        SystemSsidDatabaseHelper.updateOrInsertAsync(app.contentResolver, system.databaseId, ssid)
                    }
                }
                // The service connects the system now that its switch is on.
                LocalNotificationService.start(app)
            }
            else -> { // Negative responses
                hasLocalNotificationEnabled.value = false
                hasSpecifiedNetworksShown.value = false
            }
        }
    }

    // Determines current connection type subtitle
    private fun determineConnectionTypeSubtitle(
        systemDatabaseId: Long,
        application: Application
    ): String {
        // Any other stored value, including "only_associated_ssid" or no value, falls through to
        // the SSID-only subtitle.
        return when (SettingsPrefsHelper.getLocalNotificationConnectionType(
            systemDatabaseId
        )) {
            "all_connection" -> application.getString(R.string.local_notification_system_connection_type_all)
            "only_wifi_connection" -> application.getString(R.string.local_notification_system_connection_type_only_wifi)
            else -> application.getString(R.string.local_notification_system_connection_type_only_ssid)
        }
    }

    // Choice select from connection type dialog
    override fun onConnectionTypeSelect(systemDbId: Long) {
        // The subtitle uses system.databaseId, while the flags and the intent use the systemDbId
        // parameter, which shadows the constructor property of the same name.
        connectionTypeSubtitle.value = determineConnectionTypeSubtitle(system.databaseId, app)
        hasSpecifiedNetworksShown.value =
            SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId) &&
                    SettingsPrefsHelper.getLocalNotificationConnectionType(systemDbId) == "only_associated_ssid"

        //Notify service that connection type has been altered
        val serviceIntent: Intent = Intent(app, LocalNotificationService::class.java)
        // The action and the "system_identifier" extra carry the change, and startService hands
        // the intent to the service, starting it if needed.
        serviceIntent.action = "notification_connection_type_changed"
        serviceIntent.putExtra("system_identifier", systemDbId)
        app.startService(serviceIntent)
    }

    // Removal of listed ssid
    override fun onDeleteSsid(ssid: String) {
        // Nothing is deleted here; the view model only requests the delete dialog, with the SSID
        // as its argument.
        dialogLiveData.postValue(Pair("delete_ssid_fragment_tag", ssid))
    }
}
