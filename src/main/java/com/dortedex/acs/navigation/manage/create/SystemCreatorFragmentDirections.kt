/*
 * Supplies the navigation action from the system creator to the multiview destination; the private
 * constructor leaves only the companion factory usable.
 */
package com.dortedex.acs.navigation.manage.create

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class SystemCreatorFragmentDirections private constructor() {
    companion object {
        fun actionSystemCreatorToMultiview(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_system_creator_to_multiview)
        }
    }
}
