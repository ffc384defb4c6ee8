/*
 * Keeps one persisted flag in a Preferences DataStore, recording that this app instance was
 * unregistered from the notification service. A lazily created singleton, bound to the application
 * context, can only set the flag to true. It exposes the flag as a Flow that reads false until the
 * flag is set.
 */
package com.dortedex.acs.remote.notificationservice

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.dortedex.acs.application.AcsApplication
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class NotificationServiceDataStore private constructor(private val context: Context) {

    companion object {
        private const val APP_INSTANCE_UNREGISTERED_KEY = "applicationInstanceUnregistered"

        val instance: NotificationServiceDataStore by lazy {
            NotificationServiceDataStore(AcsApplication.context)
        }
    }

    suspend fun setAppInstanceUnregistered() {
        context.nsDataStore.edit { preferences ->
            preferences[booleanPreferencesKey(APP_INSTANCE_UNREGISTERED_KEY)] = true
        }
    }

    fun getAppInstanceUnregistered(): Flow<Boolean> {
        return context.nsDataStore.data.catch { exception ->
            if (exception is IOException) {
                // A read failure of the file is treated as empty preferences, so the flow yields
                // false instead of failing; other errors still propagate.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }.map { preferences ->
            preferences[booleanPreferencesKey(APP_INSTANCE_UNREGISTERED_KEY)] ?: false
        }
    }

}
