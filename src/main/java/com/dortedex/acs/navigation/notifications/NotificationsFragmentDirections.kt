/*
 * Provides navigation directions from the notifications screen, either back to itself or to system
 * management; each direction carries only an action id and no arguments.
 */
package com.dortedex.acs.navigation.notifications

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class NotificationsFragmentDirections private constructor() {
  companion object {
    fun actionNavigationNotificationsSelf(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_notifications_self)

    fun actionNavigationNotificationsToNavigationManageSystems(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_notifications_to_navigation_manage_systems)
  }
}
