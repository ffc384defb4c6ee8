/*
 * Provides a single navigation action from the notification settings screen to the local
 * notification settings screen, as argument-free NavDirections.
 */
package com.dortedex.acs.navigation.more.notificationsettings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class NotificationSettingsFragmentDirections private constructor() {
    companion object {
        fun actionNotificationSettingsToLocalNotificationSettings(): NavDirections = ActionOnlyNavDirections(
            R.id.action_notification_settings_to_local_notification_settings)
    }
}
