/*
 * Stores MyAxis sign-in data, per-system usernames and passwords, and a door-station lock-screen
 * PIN in the preferences file named AUTH_PREFS_NAME. Every value is written with putEncrypted and
 * read back with getEncrypted from CryptoPrefsHelper. getInstance lazily creates the one instance
 * from the application context. Each token property keeps a token and its secret under two keys
 * and writes them through one editor. A token counts as present only when both parts read back
 * non-empty. Assigning null, or an empty username, removes the keys instead of writing. IsSignedIn
 * listens to this file for the OAuth token key.
 */
package com.dortedex.acs.application

import android.content.Context
import com.dortedex.acs.R
import com.dortedex.acs.oauth.OAuthToken
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.KeyStoreHelper
import com.dortedex.lib.security.crypto.CryptoPrefsHelper

/**
 * The constructor is private so callers go through getInstance. The superclass gets the file name
 * and the key returned by KeyStoreHelper for alias "ACS", AES, 256 bits.
 */
class AccountPrefsHelper private constructor(context: Context) :
    CryptoPrefsHelper(context, AUTH_PREFS_NAME, KeyStoreHelper("ACS", type = "AES", keySize = 256).getSecretKey()) {

    /**
     * @return The MyAxis username of the logged in account or
     * empty string if missing.
     */
    /**
     * Set MyAxis user name in sign in preferences.
     *
     * @param username user name to store, an empty username means the stored username is deleted
     */
    var myAxisUsername: String
        get() = getEncrypted(KEY_MY_AXIS_USERNAME)
        set(username) {
            // Assigning "" removes the stored key instead of writing an empty value.
            if (username.isEmpty()) {
                deleteMyAxisUsername()
            } else {
                AxisLog.d("Setting MyAxis username.")

                val editor = prefs.edit()
                putEncrypted(editor, KEY_MY_AXIS_USERNAME, username)
                editor.apply()
            }
        }

    /**
     * @return Saved My Axis access token
     */
    /**
     * Set MyAxis access token in sign in preferences.
     *
     * @param oAuthToken Access token to store
     */
    var myAxisAccessToken: OAuthToken?
        get() {
            val token = getEncrypted(KEY_MY_AXIS_OAUTH_TOKEN)
            val secret = getEncrypted(KEY_MY_AXIS_OAUTH_TOKEN_SECRET)

            // Both parts must be non-empty. If only the token or only the secret comes back, the
            // getter returns null rather than a half token.
            return if ("" != token && "" != secret) {
                OAuthToken(token, secret)
            } else null
        }
        set(oAuthToken) {
            if (oAuthToken == null) {
                deleteMyAxisAccessToken()
            } else {
                AxisLog.d("Setting MyAxis oauth token.")

                val editor = prefs.edit()
                // Token and secret go into the same editor and one apply, so they are applied
                // together.
                putEncrypted(editor, KEY_MY_AXIS_OAUTH_TOKEN, oAuthToken.token)
                putEncrypted(editor, KEY_MY_AXIS_OAUTH_TOKEN_SECRET, oAuthToken.secret)
                editor.apply()
            }
        }

    val isSignedInToMyAxis: Boolean
        /**
         * The getter is renamed on the JVM because the function isSignedInToMyAxis() below would
         * otherwise have the same JVM signature. Each read decrypts both token parts through
         * myAxisAccessToken.
         */
        @JvmName("signedInToMyAxis") get() = myAxisAccessToken != null

    /** The function form of [isSignedInToMyAxis], as Kotlin and Java callers use it. */
    fun isSignedInToMyAxis(): Boolean = isSignedInToMyAxis

    /**
     * @return Saved My Axis request token
     */
    /**
     * Store the MyAxis request token in sign in preferences.
     *
     * @param oAuthToken Request token to store
     */
    var myAxisRequestToken: OAuthToken?
        get() {
            val token = getEncrypted(KEY_MY_AXIS_REQUEST_TOKEN)
            val secret = getEncrypted(KEY_MY_AXIS_REQUEST_TOKEN_SECRET)
            return if ("" != token && "" != secret) {
                OAuthToken(token, secret)
            } else null
        }
        set(oAuthToken) {
            if (oAuthToken == null) {
                deleteMyAxisRequestToken()
            } else {
                AxisLog.d("Setting MyAxis request token.")

                val editor = prefs.edit()
                putEncrypted(editor, KEY_MY_AXIS_REQUEST_TOKEN, oAuthToken.token)
                putEncrypted(editor, KEY_MY_AXIS_REQUEST_TOKEN_SECRET, oAuthToken.secret)
                editor.apply()
            }
        }

    fun removePinCode() = removeAsync(KEY_LOCK_SCREEN_PIN_KEY)

    fun deleteMyAxisUsername() {
        AxisLog.d("Deleting MyAxis username.")
        removeAsync(KEY_MY_AXIS_USERNAME)
    }

    fun deleteMyAxisAccessToken() {
        AxisLog.d("Deleting MyAxis oauth token.")
        removeAsync(KEY_MY_AXIS_OAUTH_TOKEN)
        removeAsync(KEY_MY_AXIS_OAUTH_TOKEN_SECRET)
    }

    fun deleteMyAxisRequestToken() {
        AxisLog.d("Delete MyAxis request token.")
        removeAsync(KEY_MY_AXIS_REQUEST_TOKEN)
        removeAsync(KEY_MY_AXIS_REQUEST_TOKEN_SECRET)
    }

    /**
     * Both values for one system go through one editor. Keys are the prefix plus the id, so
     * systemId 7 uses "username7" and "password7".
     */
    fun setUserInfo(systemId: Long, username: String, password: String) {
        val editor = prefs.edit()
        putEncrypted(editor, getUsernameKey(systemId), username)
        putEncrypted(editor, getPasswordKey(systemId), password)
        editor.apply()
    }

    fun getUsername(systemId: Long): String = getEncrypted(getUsernameKey(systemId))

    fun getPassword(systemId: Long): String = getEncrypted(getPasswordKey(systemId))

    var doorStationLockScreenPinCode: String
        get() = getEncrypted(KEY_LOCK_SCREEN_PIN_KEY)
        /**
         * This setter is renamed on the JVM because the function setDoorStationLockScreenPinCode
         * below has the default setter's signature. Unlike myAxisUsername, an empty PIN is passed
         * to putEncrypted and is not removed.
         */
        @JvmName("storeDoorStationLockScreenPinCode") set(pinCode) {
            val editor = prefs.edit()
            putEncrypted(editor, KEY_LOCK_SCREEN_PIN_KEY, pinCode)
            editor.apply()
        }

    /** The function form of setting [doorStationLockScreenPinCode], as the settings screens call it. */
    fun setDoorStationLockScreenPinCode(pinCode: String) {
        doorStationLockScreenPinCode = pinCode
    }

    fun deleteUserInfo(systemDatabaseIds: LongArray) {
        for (systemId in systemDatabaseIds) {
            // If an id equals SharedPrefsHelper's currentSystem, currentSystem is set to -1. The
            // username and password keys are then removed for every id, matching or not.
            if (systemId == SharedPrefsHelper.getInstance().currentSystem) {
                SharedPrefsHelper.getInstance().currentSystem = -1
            }
            removeAsync(getUsernameKey(systemId))
            removeAsync(getPasswordKey(systemId))
        }
    }

    private fun getUsernameKey(systemId: Long) = PREFIX_USERNAME_KEY + systemId

    private fun getPasswordKey(systemId: Long) = PREFIX_PASSWORD_KEY + systemId

    companion object {
        /** Preference key of the MyAxis OAuth token.  */
        const val KEY_MY_AXIS_OAUTH_TOKEN = "myAxisOAuthToken"
        private const val KEY_MY_AXIS_OAUTH_TOKEN_SECRET = "myAxisOAuthTokenSecret"
        private const val KEY_MY_AXIS_REQUEST_TOKEN = "myAxisRequestToken"
        private const val KEY_MY_AXIS_REQUEST_TOKEN_SECRET = "myAxisRequestTokenSecret"
        private const val KEY_MY_AXIS_USERNAME = "myAxisUsername"

        private const val PREFIX_PASSWORD_KEY = "password"
        private const val PREFIX_USERNAME_KEY = "username"

        const val AUTH_PREFS_NAME = "com.dortedex.acs.account_prefs_file"

        /**
         * This is read from string resources when the companion is first initialized, so
         * AcsApplication.getContext() must already return a context by then.
         */
        public val KEY_LOCK_SCREEN_PIN_KEY = AcsApplication.getContext().getString(R.string.door_station_lock_screen_pin_code_key)

        private val instanceLock = Any()
        @Volatile
        private var helperInstance: AccountPrefsHelper? = null

        @JvmStatic
        fun getInstance(): AccountPrefsHelper {
            if (helperInstance == null) {
                synchronized(instanceLock) {
                    if (helperInstance == null) {
                        helperInstance = AccountPrefsHelper(AcsApplication.getContext())
                    }
                }
            }
            return helperInstance!!
        }
    }
}
