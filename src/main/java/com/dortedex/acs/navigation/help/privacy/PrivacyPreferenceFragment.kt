/*
 * Shows the privacy settings screen, whose values live in their own shared preferences file, and
 * reacts to taps on the data-collection switch and the privacy policy entry. Taps go through
 * onPreferenceTreeClick, which runs its own handling before the default handling. The switch turns
 * analytics collection on or off through DataAnalyticsManager and logs the choice. When the view
 * is created, the screen sets its title and back icon on the toolbar through the shared view
 * model.
 */
package com.dortedex.acs.navigation.help.privacy

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsPrivacyView
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog

class PrivacyPreferenceFragment : PreferenceFragmentCompat() {
    // Shares the activity's view model when attached, otherwise falls back to a fragment-scoped one
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.run {
            ViewModelProvider(this).get(MainActivityViewModel::class.java)
        } ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    companion object {
        const val TAG = "PRIVACY_PREFERENCE_FRAGMENT"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The file name is set before the XML is inflated, so the inflated preferences read and
        // write that file and not the default one.
        preferenceManager.sharedPreferencesName = "privacy_prefs"
        addPreferencesFromResource(R.xml.preference_screen_privacy)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Each key is matched against a constant and against a string resource, so neither branch
        // runs for any other key.
        when (preference.key) {
            PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED -> {
                (preference as? SwitchPreferenceCompat)?.let { p ->
                    handlePrivacyPref(p.isChecked)
                }
            }

            getString(R.string.privacy_policy_key) -> {
                AnalyticsPrivacyView.logPrivacyPolicyPressed()
            }
        }

        // Returning the superclass result keeps the default click handling for every preference,
        // including the two handled above.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AxisLog.i("Show privacy policy view")
        super.onViewCreated(view, savedInstanceState)

        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = resources.getString(R.string.privacy_view_title),
                navigationIcon = ToolbarIconResource(R.drawable.ic_back) {
                    // The back icon does the same thing as the system back action.
                    requireActivity().onBackPressed()
                }
            )
        )


        // This shifts the list content down by the action bar height.
        listView.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.action_bar_default_height),
            0,
            0
        )
    }

    /**
     * When turning collection on, the choice is logged after enabling. When turning it off, it is
     * logged before disabling.
     */
    private fun handlePrivacyPref(dataCollectionAllowed: Boolean) {
        if (dataCollectionAllowed) {
            DataAnalyticsManager.getInstance().enable(dataCollectionAllowed)
            AnalyticsPrivacyView.logPrivacyPref(dataCollectionAllowed)
        } else {
            AnalyticsPrivacyView.logPrivacyPref(dataCollectionAllowed)
            DataAnalyticsManager.getInstance().enable(dataCollectionAllowed)
        }
    }
}
