/*
 * Supplies the navigation action that leads from the remote access details screen to the
 * switch-system screen.
 */
package com.dortedex.acs.remote.details

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dortedex.acs.R

class RemoteAccessDetailsFragmentDirections private constructor() {
    companion object {
        /**
         * The action carries no arguments, so navigating needs only its resource id.
         */
        fun actionNavigationRemoteAccessInfoToNavigationSwitchSystem(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_remote_access_info_to_navigation_switch_system)
    }
}
