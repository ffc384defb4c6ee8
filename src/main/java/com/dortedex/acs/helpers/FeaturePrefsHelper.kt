/*
 * Unlocks hidden features from a code the user types. The code is lowercased, hashed with SHA-512
 * and compared against fixed hex hashes, and a match sets a boolean flag in a private shared
 * preferences file. The read-only properties read those flags and return false until a flag is
 * set. Both outcomes show a toast, and a match also logs an analytics event with the hash.
 * Preferences, keys and toasts all use AcsApplication.context, so it must be set before any member
 * is used.
 */
package com.dortedex.acs.helpers

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSettings
import com.dortedex.acs.application.AcsApplication
import com.dortedex.lib.log.AxisLog
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FeaturePrefsHelper {
    private const val FEATURE_PREFS_NAME = "feature_prefs"

    val isExampleFeatureAvailable: Boolean
        get() = prefs.getBoolean(PrefsKey.EXAMPLE_SETTING_KEY, false)

    val isUploadVideoAvailable: Boolean
        get() = prefs.getBoolean(PrefsKey.UPLOAD_VIDEO_KEY, false)

    /**
     * Returns true only when the hash matches a known code. Null input hashes to "error", which
     * matches no code, so the result is false.
     */
    fun enableAdditionalFunctions(inputText: String?): Boolean {
        // Lowercasing first makes the code case-insensitive; for example, "ABC" and "abc" give the
        // same hash.
        val hashedString = sha512(inputText?.lowercase())
        AxisLog.v("User input code translated to: ${hashedString}")

        return when (hashedString) {
            FeatureCode.EXAMPLE_HASH -> {
                storeAdditionalFunctions(PrefsKey.EXAMPLE_SETTING_KEY, hashedString)
            }
            FeatureCode.UPLOAD_VIDEO -> {
                storeAdditionalFunctions(PrefsKey.UPLOAD_VIDEO_KEY, hashedString)
            }
            else -> {
                notAvailable()
                false
            }
        }
    }

    /**
     * Looked up again on each access rather than cached. Once a flag is set it stays true, because
     * nothing here clears it.
     */
    private val prefs: SharedPreferences
        get() = AcsApplication.context.getSharedPreferences(FEATURE_PREFS_NAME, Context.MODE_PRIVATE)

    private fun storeAdditionalFunctions(prefsKey: String, code: String): Boolean {
        AnalyticsSettings.logAdditionalFunctions(code)
        Toast.makeText(AcsApplication.context, R.string.toast_feature_enabled, Toast.LENGTH_SHORT).show()
        // apply() writes to disk in the background, but it updates the in-memory value at once, so
        // the properties see the flag immediately.
        prefs.edit().putBoolean(prefsKey, true).apply()
        return true
    }

    private fun notAvailable() {
        AxisLog.d("Not an available feature.")
        Toast.makeText(AcsApplication.context, R.string.toast_feature_not_available, Toast.LENGTH_SHORT).show()
    }

    // Returns the zero-padded hex SHA-512 of the input, or "error" on null input or failure.
    private fun sha512(inputText: String?): String {
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = inputText?.toByteArray() ?: return "error"
        return try {
            val md = MessageDigest.getInstance("SHA-512")
            val digest = md.digest(bytes)

            // digest.size shl 1 is twice the byte count, so 64 bytes give the pattern "%0128x".
            // Leading zero bytes therefore still print, and the result is always 128 hex
            // characters.
            String.format("%0" + (digest.size shl 1) + "x", BigInteger(1, digest))
        } catch (e: NoSuchAlgorithmException) {
            AxisLog.e("Failed to generate", e)
            "error"
        }
    }

    private object PrefsKey {
        /**
         * Read from string resources once, when PrefsKey is first used.
         */
        val EXAMPLE_SETTING_KEY: String = AcsApplication.context.getString(R.string.feature_example_visible)
        val UPLOAD_VIDEO_KEY: String = AcsApplication.context.getString(R.string.feature_upload_video)
    }

    private object FeatureCode {
        const val EXAMPLE_HASH = "Not_a_real_hash_example"

        const val UPLOAD_VIDEO = "19289eb1100ba7ca2e8a1fe736d0cd7a5de26ff035aa4048f03960b494988eca0ae8a111a06f767ed326ddde797a7d5b624fa41dd1a764a7f85156976413afc3"
    }
}
