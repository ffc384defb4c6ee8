/*
 * Backs the connection-type dialog with three LiveData flags, one per option, that the data-bound
 * layout reads. On creation it reads the stored type for the system through SettingsPrefsHelper
 * and marks the matching flag. A click writes the new type back and tells the dialog through
 * DialogListener.
 */
package com.dortedex.acs.settings

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R

class ConnectionTypeViewModel(
    application: Application,
    private val systemDatabaseId: Long,
    private val dialogListener: DialogListener
) : AndroidViewModel(application) {

    val onlySsidSelected = MutableLiveData<Boolean>().apply { value = false }

    val onlyWifiSelected = MutableLiveData<Boolean>().apply { value = false }

    val allConnectionSelected = MutableLiveData<Boolean>().apply { value = false }

    init {
        val connectionType = SettingsPrefsHelper.getLocalNotificationConnectionType(systemDatabaseId)
        // Any stored value other than these three strings leaves all flags false, so no option
        // appears selected.
        when(connectionType) {
            "all_connection" -> allConnectionSelected.value = true
            "only_associated_ssid" -> onlySsidSelected.value = true
            "only_wifi_connection" -> onlyWifiSelected.value = true
        }
    }

    fun onConnectionSelected(view: View) {
        when(view.id) {
            R.id.onlySsidContainer -> SettingsPrefsHelper.setLocalNotificationConnectionType(
                systemDatabaseId, "only_associated_ssid")
            R.id.onlyWifiContainer -> SettingsPrefsHelper.setLocalNotificationConnectionType(
                systemDatabaseId, "only_wifi_connection")
            R.id.allConnectionContainer -> SettingsPrefsHelper.setLocalNotificationConnectionType(
                systemDatabaseId, "all_connection")
        }
        // Called even when the clicked view's id matches no option, in which case nothing is
        // stored.
        dialogListener.onSelected()
    }

    interface DialogListener {
        fun onSelected()
    }
}
