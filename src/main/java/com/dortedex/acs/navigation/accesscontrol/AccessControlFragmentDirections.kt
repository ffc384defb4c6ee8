/*
 * Factory methods for argument-free navigation actions from the access control destination: one
 * back to itself and one to system management.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class AccessControlFragmentDirections private constructor() {
  companion object {
    public fun actionNavigationAccessControlSelf(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_access_control_self)

    public fun actionNavigationAccessControlToNavigationManageSystems(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_access_control_to_navigation_manage_systems)
  }
}
