/*
 * Maps each supported permission to the icon and text resources the rationale screen shows,
 * available only on API 33 and above.
 */
package com.dortedex.acs.permission

import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dortedex.acs.R

/**
 * Metadata related to each [SupportedRationalePermission].
 *
 * This data is used to display content on the request permission UI.
 */
sealed class RationalePermission(
    @DrawableRes val iconId: Int,
    @StringRes val headerId: Int,
    @StringRes val descriptionId: Int,
    @StringRes val positiveButtonTextId: Int =
        R.string.permission_notification_rationale_allow_permission,
    @StringRes val negativeButtonTextId: Int = R.string.permission_rationale_deny_permission,
    @StringRes val disclaimerId: Int = R.string.permission_notification_rationale_disclaimer,
) {
    /**
     * Sets only the icon, header and description, so its buttons and disclaimer use the
     * constructor defaults.
     */
    object PostNotifications : RationalePermission(
        R.drawable.ic_permission_notification_rationale,
        R.string.permission_notification_rationale_header,
        R.string.permission_notification_rationale_description,
    )

    companion object {
        /**
         * Converts a [SupportedRationalePermission] to a [RationalePermission] with metadata.
         */
        fun from(permission: SupportedRationalePermission): RationalePermission? {
            // Below TIRAMISU every input gives null, so callers must handle missing metadata.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // With no else branch, this when must list every SupportedRationalePermission
                // value to compile.
                when (permission) {
                    SupportedRationalePermission.POST_NOTIFICATIONS -> PostNotifications
                }
            } else null
        }
    }
}
