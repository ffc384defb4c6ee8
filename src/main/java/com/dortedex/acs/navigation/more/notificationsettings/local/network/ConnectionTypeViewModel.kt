/*
 * Holds one system's connection-type choice and writes a new choice straight to
 * SettingsPrefsHelper. At construction it reads the stored value and raises the matching one of
 * three LiveData flags for the bound layout; the flags do not change afterwards. A tap on an
 * option container stores the matching string and then notifies the DialogListener.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.app.Application
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R
import com.dortedex.acs.settings.SettingsPrefsHelper

class ConnectionTypeViewModel(application: Application, private val systemDatabaseId: Long,
                              private val dialogListener: DialogListener): AndroidViewModel(application) {

    val onlySsidSelected = MutableLiveData<Boolean>().apply { value = false }
    val onlyWifiSelected = MutableLiveData<Boolean>().apply { value = false }
    val allConnectionSelected = MutableLiveData<Boolean>().apply { value = false }

    init {
        //Get current setting for the specified system
        val connectionTypeSetting = SettingsPrefsHelper.getLocalNotificationConnectionType(systemDatabaseId)
        // Any value other than the three known strings, such as a missing setting, leaves all
        // three flags false.
        when (connectionTypeSetting) {
            "all_connection" -> allConnectionSelected.value = true
            "only_associated_ssid" -> onlySsidSelected.value = true
            "only_wifi_connection" -> onlyWifiSelected.value = true
        }
    }

    fun onConnectionSelected(view: View) {
        // The clicked view's id decides which string is saved; an id outside the three containers
        // saves nothing.
        when (view.id) {
            R.id.allConnectionContainer -> {
                SettingsPrefsHelper.setLocalNotificationConnectionType(systemDatabaseId, "all_connection")
            }
            R.id.onlySsidContainer -> {
                SettingsPrefsHelper.setLocalNotificationConnectionType(systemDatabaseId, "only_associated_ssid")
            }
            R.id.onlyWifiContainer -> {
                SettingsPrefsHelper.setLocalNotificationConnectionType(systemDatabaseId, "only_wifi_connection")
            }
        }
        // Runs after every click, including one that saved nothing.
        dialogListener.onSelected()
    }

    interface DialogListener {
        fun onSelected()
    }
}
