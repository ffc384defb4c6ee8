/*
 * Lists the rationale permissions with their permission string and minimum SDK level.
 */
package com.dortedex.acs.permission

import android.os.Build

/**
 * Permissions that show rationale
 */
enum class SupportedRationalePermission(val permissionId: String, val versionRequirement: Int) {

    POST_NOTIFICATIONS(permissionId = android.Manifest.permission.POST_NOTIFICATIONS, versionRequirement = Build.VERSION_CODES.TIRAMISU);

    companion object {
        /**
         * Retrieves permissions available for current sdk version
         */
        fun allForCurrentSdk(): List<SupportedRationalePermission> {
            // Keeps entries whose minimum is at or below the running SDK, so on a device below
            // Tiramisu the list is empty.
            return SupportedRationalePermission.entries.filter { it.versionRequirement <= Build.VERSION.SDK_INT }
        }
    }
}
