/*
 * Supplies the one navigation action that leaves the login screen, an argument-free action
 * identified only by its resource id.
 */
package com.dortedex.acs.navigation.manage.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class SystemLoginFragmentDirections private constructor() {
  companion object {
    fun actionSystemLoginToMultiview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_system_login_to_multiview)
  }
}
