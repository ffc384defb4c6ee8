/*
 * Fills the debug settings screen from preference_screen_debug and wires two buttons. One wipes
 * cached timeline data through TimeboxDb, and the other forces a crash through
 * DataAnalyticsManager.
 */
package com.dortedex.acs.debug

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dortedex.acs.R
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.TimeboxDb

class DebugPreferenceFragment : PreferenceFragmentCompat() {


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Outside debug builds nothing is inflated, so the screen stays empty.
        if (!FeatureVisibilityHelper.isDebugBuild()) {
            return
        }

        // Set before inflating so the preferences read and write the debug_prefs file that
        // DebugPrefsHelper reads.
        preferenceManager.sharedPreferencesName = DebugPrefsHelper.DEBUG_PREFS_NAME
        addPreferencesFromResource(R.xml.preference_screen_debug)

        findPreference<Preference>("DeleteTimeline")?.apply {
            setOnPreferenceClickListener {
                AxisLog.d("Delete all cached timeline data.")
                TimeboxDb.deleteAll()
                // Returning true marks the click as handled.
                true
            }
        }
        findPreference<Preference>("CrashTest")?.apply {
            setOnPreferenceClickListener {
                AxisLog.d("Crash the app test button.")
                DataAnalyticsManager.getInstance().forceCrash()
                true
            }
        }
    }


    companion object {
        val TAG = "DEBUG_PREFERENCE_FRAGMENT"
    }
}
