/*
 * Reads debug switches from the debug_prefs file that DebugPreferenceFragment edits, taking the
 * key names and the server default from app resources.
 */
package com.dortedex.acs.debug

import android.content.Context
import android.content.SharedPreferences
import com.dortedex.acs.R
import com.dortedex.acs.application.AcsApplication

class DebugPrefsHelper {

    companion object {

        const val DEBUG_PREFS_NAME = "debug_prefs"

        /**
         * Resolved once when the companion is first loaded, so AcsApplication.getContext() must
         * already be usable by then.
         */
        private val USE_DEVELOPMENT_ACCWS_SERVER: String =
            AcsApplication.getContext().getString(R.string.use_accws_development_server_key)

        private val USE_WRONG_PASSWORD: String =
            AcsApplication.getContext().getString(R.string.use_wrong_password_key)

        private val USE_DEVELOPMENT_ACCWS_SERVER_DEFAULT: Boolean =
            AcsApplication.getContext().resources.getBoolean(R.bool.use_accws_development_server_default)

        /**
         * Fetched on every access, so each read sees the latest stored value.
         */
        private val prefs: SharedPreferences
            get() = AcsApplication.getContext().getSharedPreferences(DEBUG_PREFS_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        val isDevelopmentServerUsed: Boolean
            get() = prefs.getBoolean(USE_DEVELOPMENT_ACCWS_SERVER, USE_DEVELOPMENT_ACCWS_SERVER_DEFAULT)

        @JvmStatic
        fun shouldWrongPasswordBeUsed(): Boolean {
            // False unless the switch has been stored as on.
            return prefs.getBoolean(USE_WRONG_PASSWORD, false)
        }
    }
}
