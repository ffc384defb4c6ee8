/*
 * Builds the navigation actions that leave the views screen. Three of them carry an optional view
 * under the key "view", and one carries nothing. Each argument-carrying action is a private data
 * class whose arguments Bundle is rebuilt on every read, using the same
 * Parcelable-then-Serializable check as ViewsFragmentArgs, so the receiving screen can decode it
 * with fromBundle. Callers see only NavDirections, returned by the companion factories.
 */
package com.dortedex.acs.navigation.views

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dortedex.acs.R
import com.dortedex.acs.data.View

import java.io.Serializable

class ViewsFragmentDirections private constructor() {
    /**
     * Because this is a data class, two actions holding equal views compare equal.
     */
    private data class ActionNavigationViewsSelf(
        val view: View? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_navigation_views_self

        /**
         * The Bundle is computed in the getter rather than stored, so every access creates a fresh
         * Bundle from the current view.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The type check is not the value check, so a null view still puts the key with a
                // null value, which fromBundle reads back as null.
                if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
                    result.putParcelable("view", this.view as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
                    result.putSerializable("view", this.view as Serializable?)
                }
                return result
            }
    }

    private data class ActionNavigationViewsFolder(
        val view: View? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_navigation_views_folder

        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
                    result.putParcelable("view", this.view as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
                    result.putSerializable("view", this.view as Serializable?)
                }
                return result
            }
    }

    private data class ActionNavigationViewsToNavigationSplitView(
        val view: View? = null
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_navigation_views_to_navigation_split_view

        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(View::class.java)) {
                    result.putParcelable("view", this.view as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(View::class.java)) {
                    result.putSerializable("view", this.view as Serializable?)
                }
                return result
            }
    }

    companion object {
        /**
         * The default of null lets callers navigate without choosing a view.
         */
        fun actionNavigationViewsSelf(view: View? = null): NavDirections =
            ActionNavigationViewsSelf(view)

        fun actionNavigationViewsFolder(view: View? = null): NavDirections =
            ActionNavigationViewsFolder(view)

        fun actionNavigationViewsToNavigationSplitView(view: View? = null): NavDirections =
            ActionNavigationViewsToNavigationSplitView(view)

        /**
         * ActionOnlyNavDirections fits here because this action has no arguments, so its arguments
         * Bundle is empty.
         */
        fun actionNavigationViewsToNavigationManageSystems(): NavDirections =
            ActionOnlyNavDirections(R.id.action_navigation_views_to_navigation_manage_systems)
    }
}
