/*
 * Base fragment that logs analytics screen entry on every resume and lets subclasses log the exit.
 * It sends back presses to the activity's dispatcher and picks the switch-system icon for a
 * system.
 */
package com.dortedex.acs.navigation

import androidx.fragment.app.Fragment
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.analytics.AnalyticsScreen
import com.dortedex.lib.log.AxisLog

open class NavigationBaseFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        AnalyticsScreen.logEntered(activity, this)
    }

    fun resetAnalyticsScreenTracking() {
        AnalyticsScreen.logExit(activity)
    }

    /**
     * Returns false only when the dispatcher throws IllegalStateException. It also returns true
     * when there is no activity.
     */
    open fun onBackPressedHandled(): Boolean {
        try {
            activity?.onBackPressedDispatcher?.onBackPressed()
        } catch (e: IllegalStateException) {
            AxisLog.e("Failed to execute onBackPressed()", e)
            return false
        }
        return true
    }

    /**
     * Remote access is checked first, so a system with remote access and port mapping gets the
     * cloud icon. A null system gets the local icon.
     */
    fun getSwitchIconResForSystem(system: SystemInfo?) = when {
        system != null && system.hasRemoteAccess() -> R.drawable.ic_switch_system_cloud
        system != null && system.isPortMapped -> R.drawable.ic_switch_system_port_mapped
        else -> R.drawable.ic_switch_system_local
    }
}
