/*
 * Persists one AuthenticationState as a JSON string under a single preferences key and exposes it
 * as a flow. One process-wide instance wraps one DataStore. save encodes the state and writes it.
 * get reads the stored value, falls back to empty preferences on I/O errors and decodes it,
 * turning missing or unreadable data into null.
 */
package com.dortedex.authenticator.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

internal class AuthenticationStateStorage private constructor(context: Context) {

    companion object {
        private var instance: AuthenticationStateStorage? = null
        private val instanceLock = Any()

        fun getInstance(context: Context): AuthenticationStateStorage {
            // The unlocked read is the fast path, and the second check inside the lock stops two
            // threads from both creating an instance.
            return instance ?: synchronized(instanceLock) {
                instance ?: AuthenticationStateStorage(context).also {
                    instance = it
                }
            }
        }

        private val STATE_KEY = stringPreferencesKey(name = "authentication_state_key")
    }

    private val dataStore: DataStore<Preferences> = getDataStore(context)

    // Emits null when nothing is stored or the stored value cannot be decoded.
    fun get(): Flow<AuthenticationState?> {
        return dataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    AxisLog.e("Failed to read from the data store. Using empty prefs.", exception)
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { prefs ->
                prefs[STATE_KEY]
            }
            .map { encodedState ->
                if (encodedState != null) {
                    // A decode failure is logged and falls through to null rather than ending the
                    // flow.
                    try {
                        return@map Json.Default.decodeFromString(AuthenticationState.serializer(), encodedState)
                    } catch (exception: Exception) {
                        AxisLog.e("Failed to decode stored state '$encodedState'. Using default state.", exception)
                    }
                }
                return@map null
            }
    }

    suspend fun save(state: AuthenticationState) {
        val encodedState = Json.Default.encodeToString(AuthenticationState.serializer(), state)
        // edit applies the change as one transaction, so collectors of get receive the new state.
        dataStore.edit { settings ->
            settings[STATE_KEY] = encodedState
        }
    }
}

/**
 * One preferences file per process, created on first use.
 */
private val Context.authenticationStateDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "authentication_state"
)

private fun getDataStore(context: Context): DataStore<Preferences> =
    context.applicationContext.authenticationStateDataStore
