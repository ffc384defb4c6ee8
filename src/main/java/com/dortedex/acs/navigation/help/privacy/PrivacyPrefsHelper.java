/*
 * Reads the user's data-collection consent from a private SharedPreferences file named
 * privacy_prefs. The key and its default come from app resources and are resolved through
 * AcsApplication's context when the class initializes, so that context must exist before first
 * use.
 */
package com.dortedex.acs.navigation.help.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.acs.R;
import com.dortedex.acs.application.AcsApplication;

public class PrivacyPrefsHelper {

    static final String PRIVACY_PREFS_NAME = "privacy_prefs";
    static final String DATA_COLLECTION_ALLOWED = AcsApplication.getContext().getString(R.string.data_collection_allowed_key);
    private static final boolean DATA_COLLECTION_ALLOWED_DEFAULT = AcsApplication.getContext().getResources().getBoolean(R.bool.data_collection_allowed_default);

    private PrivacyPrefsHelper() {
        // Prevent instantiation
    }

    /**
     * Returns the users choice of data collection.
     *
     * @return true if the users has consented to collecting data.
     */
    public static boolean isDataCollectionAllowed() {
        // Until a value has been stored under the key, the resource default is returned.
        return getPrefs().getBoolean(DATA_COLLECTION_ALLOWED, DATA_COLLECTION_ALLOWED_DEFAULT);
    }

    private static SharedPreferences getPrefs() {
        return AcsApplication.getContext().getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
