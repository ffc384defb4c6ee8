/*
 * Reads the data-collection consent from the privacy_prefs file that the privacy settings screen
 * writes. Falls back to a default from resources when the switch was never set.
 */
package com.dortedex.acs.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.acs.R;
import com.dortedex.acs.application.AcsApplication;

public class PrivacyPrefsHelper {

    final static String PRIVACY_PREFS_NAME = "privacy_prefs";

    /**
     * Resolved once at class load from the application context, so this class must not be loaded
     * before that context exists.
     */
    final static String DATA_COLLECTION_ALLOWED =
            AcsApplication.getContext().getString(R.string.data_collection_allowed_key);

    private static final boolean DATA_COLLECTION_ALLOWED_DEFAULT =
            AcsApplication.getContext().getResources().getBoolean(R.bool.data_collection_allowed_default);

    private PrivacyPrefsHelper() {
    }

    public static boolean isDataCollectionAllowed() {

        return getPrefs().getBoolean(DATA_COLLECTION_ALLOWED, DATA_COLLECTION_ALLOWED_DEFAULT);
    }

    private static SharedPreferences getPrefs() {
        return AcsApplication.getContext().getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
