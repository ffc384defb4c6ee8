/*
 * Exposes whether the observed lifecycle owner is stopped as a read-only StateFlow that starts
 * false, becomes true on onStop and returns to false on onStart.
 */
package com.dortedex.acs

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object IsInBackground : DefaultLifecycleObserver {
    private val privateValue = MutableStateFlow(false)
    val value: StateFlow<Boolean> = privateValue.asStateFlow()

    override fun onStart(owner: LifecycleOwner) {
        privateValue.value = false
    }

    override fun onStop(owner: LifecycleOwner) {
        privateValue.value = true
    }
}
