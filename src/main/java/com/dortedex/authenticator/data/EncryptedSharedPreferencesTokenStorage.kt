/*
 * Persists one AuthServiceData record as JSON under a single key in an EncryptedSharedPreferences
 * file, behind the TokenStorage interface. A process-wide instance comes from getInstance. The
 * encrypted preferences are created lazily on first use, and each read, save or clear runs on the
 * IO dispatcher. A stored value that fails to decode is logged and reported as absent.
 */
package com.dortedex.authenticator.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

private const val PREFERENCES_FILE_NAME = "auth_preferences"

class EncryptedSharedPreferencesTokenStorage private constructor(
    private val applicationContext: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : TokenStorage {
    companion object {
        private const val AUTH_DATA_KEY = "auth_data"
        private val instanceLock = Any()
        private var instance: EncryptedSharedPreferencesTokenStorage? = null

        /**
         * The lock makes racing first callers share one instance; only the first call's context is
         * kept, and later contexts are ignored.
         */
        fun getInstance(applicationContext: Context): EncryptedSharedPreferencesTokenStorage =
            synchronized(instanceLock) {
                instance ?: EncryptedSharedPreferencesTokenStorage(applicationContext).also {
                    instance = it
                }
            }
    }

    /**
     * Building the keystore-backed master key and opening the file happen on first access, which
     * only occurs inside the withContext blocks below, so this work runs on the IO dispatcher.
     */
    private val preferences: SharedPreferences by lazy {
        val key =
            MasterKey
                .Builder(applicationContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

        EncryptedSharedPreferences.create(
            applicationContext,
            PREFERENCES_FILE_NAME,
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    override suspend fun getAuth(): AuthServiceData? =
        withContext(ioDispatcher) {
            // A missing key returns null without attempting to decode.
            val raw = preferences.getString(AUTH_DATA_KEY, null) ?: return@withContext null
            try {
                Json.decodeFromString(AuthServiceData.serializer(), raw)
            } catch (e: SerializationException) {
                AxisLog.e("Failed to deserialize auth data", e)
                null
            }
        }

    override suspend fun saveAuth(auth: AuthServiceData) {
        withContext(ioDispatcher) {
            val raw = Json.encodeToString(AuthServiceData.serializer(), auth)
            // This overwrites any earlier record, and the edit helper applies the change
            // asynchronously by default.
            preferences.edit { putString(AUTH_DATA_KEY, raw) }
        }
    }

    override suspend fun clearAuth() {
        withContext(ioDispatcher) {
            preferences.edit { remove(AUTH_DATA_KEY) }
        }
    }
}
