/*
 * Gives preference screens the same analytics logging and back-press forwarding as
 * NavigationBaseFragment.
 */
package com.dortedex.acs.navigation

import androidx.preference.PreferenceFragmentCompat
import com.dortedex.lib.analytics.AnalyticsScreen
import com.dortedex.lib.log.AxisLog

abstract class NavigationBasePreferenceFragment : PreferenceFragmentCompat() {

    override fun onResume() {
        super.onResume()
        AnalyticsScreen.logEntered(activity, this)
    }

    fun resetAnalyticsScreenTracking() {
        AnalyticsScreen.logExit(activity)
    }

    /**
     * False only on IllegalStateException from the dispatcher. It returns true even when there is
     * no activity.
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
}
