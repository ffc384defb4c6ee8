/*
 * Exposes on every Context one shared preferences DataStore, named by STORE_NAME, that holds the
 * highlight show counts.
 */
@file:JvmName("HighlightDataStoreKt")

package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val STORE_NAME: String = "highlight_feature_data_store"

val Context.highlightFeatureDataStore: DataStore<Preferences> by preferencesDataStore(
    name = STORE_NAME
)
