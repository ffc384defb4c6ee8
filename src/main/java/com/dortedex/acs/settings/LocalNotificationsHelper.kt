package com.dortedex.acs.settings

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.R
import com.dortedex.acs.helpers.LocationPermissionHelper
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment

/**
 * What the local-notification settings screens share: stopping a system's server connection, the
 * battery-optimization check and the failure dialogs of a system's verification.
 */
object LocalNotificationsHelper {

    /** The action by which [LocalNotificationService] drops one system's connection. */
    const val ACTION_STOP_SYSTEM_CONNECTION = "stop_system_connection"
    private const val FAIL_DIALOG_TAG = "local_notifications_fail_dialog"

    /**
     * Tells the service to close the event connection of the system with the given database id.
     */
    fun stopSystemConnection(context: Context?, systemDatabaseId: Long) {
        context ?: return
        context.startService(Intent(context, LocalNotificationService::class.java).apply {
            action = ACTION_STOP_SYSTEM_CONNECTION
            putExtra("system_identifier", systemDatabaseId)
        })
    }

    /**
     * True when the app is exempt from battery optimization, so the service keeps running.
     */
    fun ignoringBatteryOptimization(context: Context?): Boolean {
        context ?: return false
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Shows a failed verification: [error] holds the title and the message.
     */
    fun showFailDialog(context: Context, error: Pair<String, String>, fragmentManager: FragmentManager) {
        OkDialogSupportFragment.showDialog(error.first, error.second,
            context.getString(R.string.app_ok), FAIL_DIALOG_TAG, fragmentManager)
    }

    /**
     * Asks for the location permission that reading the Wi-Fi name needs, or leads to the app's
     * settings when it can no longer be asked for.
     */
    fun showFailDialogForLocationPermission(@Suppress("UNUSED_PARAMETER") context: Context, fragment: Fragment, fragmentManager: FragmentManager) {
        LocationPermissionHelper.requestLocationPermission(fragment, fragmentManager)
    }
}
