/*
 * Checks runtime permissions through ContextCompat, answering true only for PERMISSION_GRANTED.
 * Below API 33, POST_NOTIFICATIONS is not a runtime permission, so the notification check returns
 * true without asking.
 */
package com.dortedex.acs.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Whether the app holds a runtime permission.
 */
object AppPermissions {

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Notifications need no permission before Android 13.
     */
    fun hasNotificationPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
}
