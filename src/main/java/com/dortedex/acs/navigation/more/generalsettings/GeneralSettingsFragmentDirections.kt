/*
 * Wraps the action_more_to_general_settings navigation action as argument-free NavDirections; the
 * private constructor leaves the companion function as the only entry point.
 */
package com.dortedex.acs.navigation.more.generalsettings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class GeneralSettingsFragmentDirections private constructor() {
  companion object {
    fun actionMoreToGeneralSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_more_to_general_settings)
  }
}
