/*
 * Carries the optional view argument for the views screen and converts it to and from a Bundle or
 * SavedStateHandle under the key "view". The write paths choose Parcelable first and then
 * Serializable by checking View's class at run time. The read paths check the same two interfaces
 * and cast the stored value back to View. A missing key reads as null, which is also the default.
 */
package com.dortedex.acs.navigation.views

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import com.dortedex.acs.data.View

import java.io.Serializable

data class ViewsFragmentArgs(
    val view: View? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check is on the View type, not the value, so a null view still stores the key with a
        // null value. If View implements neither interface, nothing is stored at all.
        if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
            result.putParcelable("view", this.view as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
            result.putSerializable("view", this.view as Serializable?)
        }
        return result
    }

    /**
     * @return A [SavedStateHandle] containing the current args passed in
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
            result.set("view", this.view as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
            result.set("view", this.view as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ViewsFragmentArgs {
            // Setting the class loader first lets the bundle unparcel this app's classes when the
            // value is read.
            bundle.classLoader = ViewsFragmentArgs::class.java.classLoader
            val view : View? = if (bundle.containsKey("view")) {
                if (Parcelable::class.java.isAssignableFrom(View::class.java) ||
                    Serializable::class.java.isAssignableFrom(View::class.java)) {
                    bundle.get("view") as View?
                } else {
                    // This is reached only when the key exists but View implements neither
                    // interface. A bundle written by toBundle never gets here, because toBundle
                    // stores no key in that case.
                    throw UnsupportedOperationException(
                        View::class.java.name +
                            " must implement Parcelable or Serializable or must" +
                            " be an Enum."
                    )
                }
            } else {
                // An absent key falls back to the default of null.
                null
            }
            return ViewsFragmentArgs(view)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
            ViewsFragmentArgs {
            val view : View? = if (savedStateHandle.contains("view")) {
                if
                    (Parcelable::class.java.isAssignableFrom(View::class.java) ||
                    Serializable::class.java.isAssignableFrom(View::class.java)) {
                    // The type is inferred from the declared View? target, so the stored value is
                    // cast when it is retrieved.
                    savedStateHandle["view"]
                } else {
                    throw UnsupportedOperationException(
                        View::class.java.name +
                            " must implement Parcelable or Serializable or must" +
                            " be an Enum."
                    )
                }
            } else {
                null
            }
            return ViewsFragmentArgs(view)
        }
    }
}
