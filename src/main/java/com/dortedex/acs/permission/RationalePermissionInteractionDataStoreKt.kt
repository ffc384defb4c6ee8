/*
 * Provides one Preferences DataStore, held by the delegate and reachable from any Context, saved
 * under the name below; JvmName sets the facade class name.
 */
@file:JvmName("RationalePermissionInteractionDataStoreKt")

package com.dortedex.acs.permission

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

private const val RATIONALE_STORE_NAME = "rationale_data_store"

internal val Context.rationaleDataStore: DataStore<Preferences>
    by preferencesDataStore(
        name = RATIONALE_STORE_NAME
    )
