/*
 * Carries one optional View navigation argument under the key "view" and moves it between this
 * class, a Bundle and a SavedStateHandle. The writers and readers use the same key and the same
 * Parcelable-then-Serializable type check, so a value written by toBundle or toSavedStateHandle
 * reads back through the matching companion factory.
 */
package com.dortedex.acs.navigation.views.splitview

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dortedex.acs.data.View
import java.io.Serializable

data class SplitViewFragmentArgs(
    val view: View? = null,
) : NavArgs {
    fun toBundle(): Bundle =
        Bundle().apply {
            // Parcelable is tested first, so a View that is both is stored as Parcelable; if it is
            // neither, nothing is put and the key stays absent.
            if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
                putParcelable("view", this@SplitViewFragmentArgs.view as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
                putSerializable("view", this@SplitViewFragmentArgs.view as Serializable?)
            }
        }

    fun toSavedStateHandle(): SavedStateHandle =
        SavedStateHandle().apply {
            // Uses the same check order as toBundle, so both forms store the value the same way.
            if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
                this["view"] = this@SplitViewFragmentArgs.view as Parcelable?
            } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
                this["view"] = this@SplitViewFragmentArgs.view as Serializable?
            }
        }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SplitViewFragmentArgs {
            // Set before reading so a Parcelable View can be rebuilt with this class's loader.
            bundle.classLoader = SplitViewFragmentArgs::class.java.classLoader
            val __view: View?
            if (bundle.containsKey("view")) {
                if (Parcelable::class.java.isAssignableFrom(View::class.java) ||
                    Serializable::class.java.isAssignableFrom(View::class.java)
                ) {
                    __view = bundle.get("view") as View?
                } else {
                    // Reached only when the key is present and View is neither Parcelable nor
                    // Serializable.
                    throw UnsupportedOperationException(
                        "${View::class.java.name} must implement Parcelable" +
                            " or Serializable or must be an Enum.",
                    )
                }
            } else {
                __view = null
            }

            return SplitViewFragmentArgs(__view)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SplitViewFragmentArgs {
            val __view: View?
            if (savedStateHandle.contains("view")) {
                if (Parcelable::class.java.isAssignableFrom(View::class.java) ||
                    Serializable::class.java.isAssignableFrom(View::class.java)
                ) {
                    __view = savedStateHandle.get<View?>("view") as View?
                } else {
                    throw UnsupportedOperationException(
                        "${View::class.java.name} must implement Parcelable" +
                            " or Serializable or must be an Enum.",
                    )
                }
            } else {
                __view = null
            }

            return SplitViewFragmentArgs(__view)
        }
    }
}
