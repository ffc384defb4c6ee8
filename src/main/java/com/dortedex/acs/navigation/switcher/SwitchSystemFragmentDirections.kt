/*
 * Supplies the single navigation action from the switch-system screen to the remote-access info
 * screen; it carries no arguments and the class cannot be instantiated.
 */
package com.dortedex.acs.navigation.switcher

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dortedex.acs.R

class SwitchSystemFragmentDirections private constructor() {
    companion object {
        fun actionNavigationSwitchSystemToNavigationRemoteAccessInfo(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_switch_system_to_navigation_remote_access_info)
    }
}
