/*
 * Supplies the navigation actions that leave the More screen, each wrapping one action id from the
 * navigation graph in an ActionOnlyNavDirections that carries no arguments. Callers hand the
 * result to a NavController's navigate call.
 */
package com.dortedex.acs.navigation.more

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

/**
 * The private constructor means the class is never instantiated, so the companion functions are
 * the only way to use it.
 */
class MoreFragmentDirections private constructor() {
  companion object {
    fun actionMoreToGeneralSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_general_settings)

    fun actionMoreToNotificationSettingsFlow(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_notification_settings_flow)

    fun actionMoreToReportAProblem(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_report_a_problem)

    fun actionMoreToPrivacyPolicy(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_privacy_policy)

    fun actionMoreToDebugSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_debug_settings)

    fun actionNavigationMoreSelf(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_more_self)

    fun actionNavigationMoreToNavigationManageSystems(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_more_to_navigation_manage_systems)
  }
}
