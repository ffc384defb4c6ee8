/*
 * Shows the licenses-and-privacy preference screen with its switches stored in the privacy prefs
 * file, and opens the software licenses screen when the licenses entry is tapped. Clicks on the
 * data-collection switch go to handlePrivacyPref, which turns analytics on or off around logging
 * the choice. A tap on the privacy policy entry is logged. When the view is created, the shared
 * main view model gets the screen title and a back icon that triggers the activity's back
 * handling.
 */
package com.dortedex.acs.navigation.help.licensesandprivacy

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsPrivacyView
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog

class LicensesAndPrivacyFragment : PreferenceFragmentCompat() {
    /**
     * Scoped to the activity when one is attached, so the toolbar set here reaches the activity's
     * instance; otherwise a fragment-scoped instance is created.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let {
            ViewModelProvider(it)[MainActivityViewModel::class.java]
        } ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come before addPreferencesFromResource so the screen's switches read and write
        // PrivacyPrefsHelper's file rather than the default shared preferences.
        preferenceManager.sharedPreferencesName = PrivacyPrefsHelper.PRIVACY_PREFS_NAME
        addPreferencesFromResource(R.xml.preference_screen_licenses_and_privacy)
        // The key is resolved from string resources; if the screen has no preference with that
        // key, no listener is attached.
        findPreference<Preference>(AcsApplication.context.getString(R.string.licenses_key))?.let { pref ->
            pref.setOnPreferenceClickListener {
                navigateTo(LicensesAndPrivacyFragmentDirections.actionLicensesAndPrivacyToSoftwareLicenses())
                // Returning true ends the click here, so onPreferenceTreeClick is not reached for
                // the licenses entry.
                true
            }
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            // By the time a click reaches this method the switch has already toggled, so isChecked
            // is the user's new choice.
            PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED -> {
                (preference as? SwitchPreferenceCompat)?.apply {
                    handlePrivacyPref(isChecked)
                }
            }
            getString(R.string.privacy_policy_key) -> AnalyticsPrivacyView.logPrivacyPolicyPressed()
        }
        // The super call runs after either branch, so the base click handling is kept.
        return super.onPreferenceTreeClick(preference)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AxisLog.i("Show licenses and privacy view")
        super.onViewCreated(view, savedInstanceState)

        mainViewModel.apply {
            setToolbarContent(ToolbarContent(
                title = this@LicensesAndPrivacyFragment.resources.getString(R.string.licenses_and_privacy_view_title),
                navigationIcon = ToolbarIconResource(R.drawable.ic_back) { requireActivity().onBackPressedDispatcher.onBackPressed() }
            ))
        }

        // Top padding of one action bar height offsets the preference list.
        listView.setPadding(0, resources.getDimensionPixelSize(R.dimen.action_bar_default_height), 0, 0)
    }

    // Analytics is enabled before logging the choice and disabled only after it has been logged
    private fun handlePrivacyPref(isAllowed: Boolean) {
        if (isAllowed) {
            DataAnalyticsManager.instance.enable(isAllowed)
            AnalyticsPrivacyView.logPrivacyPref(isAllowed)
        } else {
            AnalyticsPrivacyView.logPrivacyPref(isAllowed)
            DataAnalyticsManager.instance.enable(isAllowed)
        }
    }
}
