/*
 * Names the preferences file and data-collection key that the privacy screen writes to, and reads
 * the stored consent flag, falling back to a default defined in resources.
 */
package com.dortedex.acs.navigation.help.licensesandprivacy

import android.content.Context
import com.dortedex.acs.R
import com.dortedex.acs.application.AcsApplication

object PrivacyPrefsHelper {
    const val PRIVACY_PREFS_NAME = "privacy_prefs"
    val DATA_COLLECTION_ALLOWED = AcsApplication.context.getString(R.string.data_collection_allowed_key)
    private val DATA_COLLECTION_ALLOWED_DEFAULT = AcsApplication.context.resources.getBoolean(R.bool.data_collection_allowed_default)

    /**
     * A getter, so the preferences object is fetched again on each access.
     */
    private val prefs
        get() = AcsApplication.context.getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE)

    // Read once when the object is first accessed
    val isDataCollectionAllowed = prefs.getBoolean(DATA_COLLECTION_ALLOWED, DATA_COLLECTION_ALLOWED_DEFAULT)
}
