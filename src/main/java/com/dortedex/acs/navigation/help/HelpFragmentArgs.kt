/*
 * Carries the help screen's single navigation argument, staticToolbar, and converts it to and from
 * a Bundle or a SavedStateHandle under the key staticToolbar. Both readers give false when the key
 * is absent, so an empty bundle yields the same result as HelpFragmentArgs().
 */
package com.dortedex.acs.navigation.help

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class HelpFragmentArgs(
    val staticToolbar: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("staticToolbar", this.staticToolbar)
        return result
    }

    fun toSavedStateHandle() = SavedStateHandle().also{
        it["staticToolbar"] = staticToolbar
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HelpFragmentArgs {
            // Set before reading, so the bundle unparcels with this class's loader.
            bundle.classLoader = HelpFragmentArgs::class.java.classLoader
            val __staticToolbar : Boolean
            if (bundle.containsKey("staticToolbar")) {
                __staticToolbar = bundle.getBoolean("staticToolbar")
            } else {
                __staticToolbar = false
            }
            return HelpFragmentArgs(__staticToolbar)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HelpFragmentArgs {
            val __staticToolbar : Boolean?
            if (savedStateHandle.contains("staticToolbar")) {
                __staticToolbar = savedStateHandle["staticToolbar"]
                // A key that is present but holds null is rejected rather than defaulted. For
                // example, a handle holding staticToolbar = null throws, while an empty handle
                // gives false.
                if (__staticToolbar == null) {
                    throw IllegalArgumentException("Argument \"staticToolbar\" of type boolean does not support null values")
                }
            } else {
                __staticToolbar = false
            }
            return HelpFragmentArgs(__staticToolbar)
        }
    }
}
