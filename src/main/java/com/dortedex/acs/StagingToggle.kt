/*
 * Reads on each access whether the debug preference for staging is set.
 */
package com.dortedex.acs

import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper

class StagingToggle {
    val enabled: Boolean
        get() = DebugPrefsHelper.isSraV2StageUsed()
}
