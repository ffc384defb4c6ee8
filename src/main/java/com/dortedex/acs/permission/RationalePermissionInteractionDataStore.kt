/*
 * Records, per permission, whether the user has interacted with its rationale, as boolean entries
 * in a Preferences DataStore, and exposes them as a flow of decisions. setHasInteracted writes and
 * decisions reads the same keys, which are built from each enum constant's name. Callers go
 * through the lazily created shared instance.
 */
package com.dortedex.acs.permission

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import com.dortedex.acs.application.AcsApplication
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import java.io.IOException

class RationalePermissionInteractionDataStore private constructor(private val context: Context) {

    suspend fun setHasInteracted(permission: SupportedRationalePermission, hasInteracted: Boolean = true) {
        context.rationaleDataStore.edit { prefs ->
            val key = booleanPreferencesKey(permission.name)
            AxisLog.d("Persisting interaction with $permission ")
            prefs[key] = hasInteracted
        }
    }

    val decisions: Flow<List<PermissionDecision>>
        get() = context.rationaleDataStore.data
            .catch {
                // A failed read falls back to empty preferences, anything else is rethrown
                if (it is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }.map { preferences ->
                SupportedRationalePermission.entries.map { permission ->
                    val key = booleanPreferencesKey(permission.name)
                    // An absent key reads as false, so a fresh install emits one decision per
                    // entry, all false.
                    PermissionDecision(permission, preferences[key] ?: false)
                }
            }

    companion object {
        val instance: RationalePermissionInteractionDataStore by lazy {
            RationalePermissionInteractionDataStore(AcsApplication.context)
        }
    }
}
