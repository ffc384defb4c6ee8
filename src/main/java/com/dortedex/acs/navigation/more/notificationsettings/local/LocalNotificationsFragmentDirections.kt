/*
 * Supplies the single navigation action, carrying no arguments, that goes from local notification
 * settings to the notification schedule screen.
 */
package com.dortedex.acs.navigation.more.notificationsettings.local

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class LocalNotificationsFragmentDirections private constructor() {
  companion object {
    fun actionLocalNotificationSettingsToNotificationSchedule(): NavDirections =
        ActionOnlyNavDirections(R.id.action_local_notification_settings_to_notification_schedule)
  }
}
