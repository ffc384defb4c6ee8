/*
 * Provides navigation actions without arguments from the multiview screen, each wrapping one
 * action id from the app's resources: to managing systems, back to multiview itself, to the live
 * and playback views, and to a permission rationale. A caller passes the returned directions to
 * navigation to move there.
 */
package com.dortedex.acs.navigation.multiview

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class MultiviewFragmentDirections private constructor() {
  companion object {

    fun actionMultiviewToManageSystems(): NavDirections =
        ActionOnlyNavDirections(R.id.action_multiview_to_manage_systems)

    fun actionMultiviewSelf(): NavDirections = ActionOnlyNavDirections(R.id.action_multiview_self)

    fun actionMultiviewToLive(): NavDirections = ActionOnlyNavDirections(R.id.action_multiview_to_live)

    fun actionMultiviewToPlayback(): NavDirections = ActionOnlyNavDirections(R.id.action_multiview_to_playback)

    fun actionMultiviewToPermissionRationale(): NavDirections = ActionOnlyNavDirections(R.id.action_multiview_to_permission_rationale)
  }
}
