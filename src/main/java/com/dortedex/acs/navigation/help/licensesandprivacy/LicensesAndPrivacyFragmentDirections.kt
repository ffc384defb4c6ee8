/*
 * Gives the licenses-and-privacy screen a navigation action to the software licenses screen that
 * carries no arguments; the private constructor leaves only the companion factory usable.
 */
package com.dortedex.acs.navigation.help.licensesandprivacy

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R

class LicensesAndPrivacyFragmentDirections private constructor() {
    companion object {
        fun actionLicensesAndPrivacyToSoftwareLicenses(): NavDirections =
            ActionOnlyNavDirections(R.id.action_licenses_and_privacy_to_software_licenses)
    }
}
