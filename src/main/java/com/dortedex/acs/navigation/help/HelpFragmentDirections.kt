/*
 * Provides the help screen's outgoing actions, each an ActionOnlyNavDirections that carries only
 * an action id and no arguments. The private constructor leaves the companion functions as the
 * only entry point.
 */
package com.dortedex.acs.navigation.help

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class HelpFragmentDirections private constructor() {
    companion object {
        fun actionHelpToReportAProblem(): NavDirections = ActionOnlyNavDirections(R.id.action_help_to_report_a_problem)

        fun actionHelpToLicensesAndPrivacy(): NavDirections =
            ActionOnlyNavDirections(R.id.action_help_to_licenses_and_privacy)

        fun actionMenuToDebugSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.action_menu_to_debug_settings)
    }
}
