/*
 * Backs a per-system local notification settings screen through LiveData: the connection-type
 * subtitle, the enable switch, whether the network list shows, and which dialog to open.
 * updateAndSyncStates loads these from stored preferences and reloads the system into the SSID
 * adapter. switchClicked either stops the connection and clears the flag, or runs verification,
 * which sets it. As the connection-type dialog listener, it refreshes state and notifies
 * LocalNotificationService; as the SSID adapter listener, it asks for a delete dialog.
 */
package com.dortedex.acs.settings

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.R
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import kotlinx.coroutines.launch

class LocalNotificationSystemSettingsViewModel(
    application: Application,
    private val systemDbId: Long,
    val localSystemVerificationModel: LocalSystemVerificationModel
) :
    AndroidViewModel(application),
    ConnectionTypeDialogFragment.ConnectionTypeDialogListener,
    LocalNotificationSsidAdapter.LocalNotificationSsidAdapterListener {

    /**
     * Read once at construction; updateAndSyncStates hands a fresh read to the adapter rather than
     * replacing this.
     */
    val system = SystemDatabaseReader(application.contentResolver)[systemDbId]
    private val ssidAdapter: LocalNotificationSsidAdapter = LocalNotificationSsidAdapter(system, this)

    val ssidAdapterLiveData = MutableLiveData(ssidAdapter)
    /**
     * First is the fragment tag to show, second is an SSID, set only for the delete dialog.
     */
    val dialogLiveData = MutableLiveData<Pair<String, String?>>()
    val connectionTypeSubtitle = MutableLiveData<String>()
    val hasLocalNotificationEnabled = MutableLiveData<Boolean>()
    val hasSpecifiedNetworksShown = MutableLiveData<Boolean>()

    fun showConnectionTypeDialog() {
        dialogLiveData.postValue(Pair("connection_type_fragment_tag", null))
    }

    fun showAddSsidDialog() {
        dialogLiveData.postValue(Pair("add_ssid_fragment_tag", null))
    }

    fun switchClicked() {
        // If no value has arrived yet (before the post from updateAndSyncStates is delivered), a
        // tap does nothing.
        hasLocalNotificationEnabled.value?.let { enabled ->
            if (enabled) {
                viewModelScope.launch {
                    LocalNotificationsHelper.stopSystemConnection(getApplication(), system.databaseId)
                    // viewModelScope runs on the main dispatcher, so setValue is used directly
                    // here.
                    hasLocalNotificationEnabled.value = false
                    hasSpecifiedNetworksShown.value = false
                    SettingsPrefsHelper.setLocalNotificationsForSystem(system.databaseId, false)
                }
            } else {
                viewModelScope.launch {
                    // The switch turns on only if verification succeeds; otherwise it is forced
                    // back off.
                    verifySystem()
                }
            }
        }
    }

    fun updateAndSyncStates() {
        connectionTypeSubtitle.postValue(determineConnectionTypeSubtitle(systemDbId, getApplication()))
        hasLocalNotificationEnabled.postValue(SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId))
        // The list shows only when notifications are on and the type is "only_associated_ssid";
        // enabled with "only_wifi_connection" hides it.
        hasSpecifiedNetworksShown.postValue(SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId) && SettingsPrefsHelper.getLocalNotificationConnectionType(systemDbId) == "only_associated_ssid")
        ssidAdapter.syncSystemFromDatabase(SystemDatabaseReader(getApplication<Application>().contentResolver)[systemDbId])
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    suspend fun verifySystem() {
        // A null result means the system was verified successfully
        localSystemVerificationModel.verifyLocalSystem(getApplication(), system.databaseId)?.also {
            hasLocalNotificationEnabled.value = false
            hasSpecifiedNetworksShown.value = false
        } ?: run {
            hasLocalNotificationEnabled.value = true
            SettingsPrefsHelper.setLocalNotificationsForSystem(system.databaseId, true)
            hasSpecifiedNetworksShown.value = SettingsPrefsHelper.getLocalNotificationConnectionType(system.databaseId) == "only_associated_ssid"
            // On success, the currently connected SSID, when known, is added to the adapter's
            // list.
            WifiHelper.networkSSID?.let { currentSSID ->
                ssidAdapter.addSsidToList(currentSSID)
            }
        }
    }

    private fun determineConnectionTypeSubtitle(systemDatabaseId: Long, application: Application): String {
        val type = SettingsPrefsHelper.getLocalNotificationConnectionType(systemDatabaseId)
        // A missing or unknown type gets the same SSID-only subtitle as "only_associated_ssid".
        return when (type) {
            "all_connection" -> application.getString(R.string.local_notification_system_connection_type_all)
            "only_wifi_connection" -> application.getString(R.string.local_notification_system_connection_type_only_wifi)
            "only_associated_ssid" -> application.getString(R.string.local_notification_system_connection_type_only_ssid)
            else -> application.getString(R.string.local_notification_system_connection_type_only_ssid)
        }
    }

    override fun onConnectionTypeSelect(systemDbId: Long) {
        // The subtitle uses this model's system id, while visibility and the service intent use
        // the systemDbId parameter.
        connectionTypeSubtitle.value = determineConnectionTypeSubtitle(system.databaseId, getApplication())
        hasSpecifiedNetworksShown.value = SettingsPrefsHelper.allowLocalNotificationsForSystem(systemDbId) && SettingsPrefsHelper.getLocalNotificationConnectionType(systemDbId) == "only_associated_ssid"

        val serviceIntent = Intent(getApplication<Application>(), LocalNotificationService::class.java)
        serviceIntent.apply {
            action = "notification_connection_type_changed"
            putExtra("system_identifier", systemDbId)
        }
        // The action and system id extra tell the service which system's connection type changed.
        getApplication<Application>().startService(serviceIntent)
    }

    override fun onDeleteSsid(ssid: String) {
        // Nothing is removed here; the dialog tag with the SSID lets the view confirm deletion
        // first.
        dialogLiveData.postValue(Pair("delete_ssid_fragment_tag", ssid))
    }
}
