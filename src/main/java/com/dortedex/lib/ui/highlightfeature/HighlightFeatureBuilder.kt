/*
 * Holds everything a HighlightFeature needs except its visibility source, so a caller can ask
 * whether the show limit allows a display before building the feature.
 */
package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

data class HighlightFeatureBuilder(
    val context: Context,
    val anchor: View,
    val data: HighlightFeatureData,
    val lifecycleOwner: LifecycleOwner,
    val dataStore: HighlightDataStore
) {

    /**
     * Passes its own dataStore instead of the constructor's default store.
     */
    fun build(isVisible: LiveData<Boolean>,) = HighlightFeature(
        context,
        anchor,
        data,
        isVisible,
        lifecycleOwner,
        dataStore = dataStore
    )

    suspend fun shouldShow(): Boolean {
        return dataStore.shouldShowHighlightFeature(data.highlightShowLimit)
    }
}
