/*
 * Counts, per highlight name in the preferences DataStore, how often a highlight was shown, and
 * compares that count with its limit to decide whether to show it again; callers increment after
 * showing and ask before showing.
 */
package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.dortedex.lib.media.ContextProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class HighlightDataStore private constructor(private val context: Context) {

    internal suspend fun incrementShowCount(name: String) {
        val key = intPreferencesKey(name)
        context.highlightFeatureDataStore.edit { data ->
            val currentCount = data[key] ?: 0
            data[key] = currentCount + 1
        }
    }

    private fun getCurrentShowCount(name: String): Flow<Int> {
        val key = intPreferencesKey(name)
        return context.highlightFeatureDataStore.data.map { it[key] ?: 0 }
    }

    suspend fun shouldShowHighlightFeature(highlightShowLimit: HighlightShowLimit?): Boolean {
        if (highlightShowLimit == null) return true
        getCurrentShowCount(highlightShowLimit.name).firstOrNull()?.let {
            // With showLimit 3, a stored count of 2 allows showing and a count of 3 stops it.
            return it < highlightShowLimit.showLimit
        } ?: run {
            return true
        }
    }

    companion object {
        val instance = HighlightDataStore(ContextProvider.context)
    }
}
