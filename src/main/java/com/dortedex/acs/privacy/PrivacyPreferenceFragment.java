/*
 * Shows the privacy settings from an XML preference screen, stored in the same file that
 * PrivacyPrefsHelper reads. Taps on the data-collection switch turn analytics on or off and log
 * the choice. Taps on the privacy policy entry are logged. Every tap is still passed on to the
 * superclass.
 */
package com.dortedex.acs.privacy;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dortedex.acs.R;
import com.dortedex.acs.analytics.events.AnalyticsPrivacyView;
import com.dortedex.lib.analytics.DataAnalyticsManager;

public class PrivacyPreferenceFragment extends PreferenceFragmentCompat{

    public final static String TAG = "PRIVACY_PREFERENCE_FRAGMENT";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must be set before the XML is inflated, so the switch reads and writes privacy_prefs
        // rather than the default preferences file.
        getPreferenceManager().setSharedPreferencesName(PrivacyPrefsHelper.PRIVACY_PREFS_NAME);
        addPreferencesFromResource(R.xml.preference_screen_privacy);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        String preferenceKey = preference.getKey();

        if (preferenceKey.equals(PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED)) {
            // The switch has already toggled when this callback runs, so isChecked() is the new
            // value.
            SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) preference;
            handlePrivacyPref(switchPreferenceCompat.isChecked());
        }

        else if (preferenceKey.equals(getString(R.string.privacy_policy_key))) {
            AnalyticsPrivacyView.INSTANCE.logPrivacyPolicyPressed();
        }

        return super.onPreferenceTreeClick(preference);
    }

    private void handlePrivacyPref(boolean isSelected) {
        DataAnalyticsManager manager = DataAnalyticsManager.getInstance();

        // The order differs per branch so the event is logged while collection is on: enable then
        // log, or log then disable.
        if (isSelected) {
            manager.enable(isSelected);
            AnalyticsPrivacyView.INSTANCE.logPrivacyPref(isSelected);
        }
        else {
            AnalyticsPrivacyView.INSTANCE.logPrivacyPref(isSelected);
            manager.enable(isSelected);
        }
    }
}
