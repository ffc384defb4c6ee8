/*
 * Carries the settings screen's navigation argument, a system database id, and converts it to and
 * from a Bundle or a SavedStateHandle under the key "systemDatabaseId". Both read paths fall back
 * to -1L when the key is missing, matching the constructor default. Only the SavedStateHandle path
 * can fail: it throws when the key is present but holds null.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LocalNotificationsSystemSettingsFragmentArgs(
    val systemDatabaseId: Long = -1L
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("systemDatabaseId", this.systemDatabaseId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("systemDatabaseId", this.systemDatabaseId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LocalNotificationsSystemSettingsFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = LocalNotificationsSystemSettingsFragmentArgs::class.java.classLoader
            val __systemDatabaseId : Long
            if (bundle.containsKey("systemDatabaseId")) {
                __systemDatabaseId = bundle.getLong("systemDatabaseId")
            } else {
                __systemDatabaseId = -1L
            }
            return LocalNotificationsSystemSettingsFragmentArgs(__systemDatabaseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                LocalNotificationsSystemSettingsFragmentArgs {
            val __systemDatabaseId : Long?
            if (savedStateHandle.contains("systemDatabaseId")) {
                // Unlike a missing key, a key stored with a null value is rejected, so the
                // argument is never null.
                __systemDatabaseId = savedStateHandle["systemDatabaseId"]
                if (__systemDatabaseId == null) {
                    throw IllegalArgumentException("Argument \"systemDatabaseId\" of type long does not support null values")
                }
            } else {
                // A missing key gives -1L, the same as the default used by fromBundle.
                __systemDatabaseId = -1L
            }
            return LocalNotificationsSystemSettingsFragmentArgs(__systemDatabaseId)
        }
    }
}
