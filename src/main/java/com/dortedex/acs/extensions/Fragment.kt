/*
 * Extension helpers give a Fragment its ViewModels and guarded navigation. createViewModel builds
 * the ViewModel through a factory made from a creator lambda. getViewModel looks in the host
 * activity's scope first and falls back to the fragment's own scope. navigateTo navigates only
 * while this fragment is the controller's current destination.
 */
package com.dortedex.acs.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController

internal inline fun <reified T : ViewModel> Fragment.createViewModel(
    crossinline creator: () -> T
): T {
    @Suppress("UNCHECKED_CAST")
    val factory = object : ViewModelProvider.Factory {
        // The factory ignores modelClass, and the creator runs only when the provider holds no
        // instance of T yet.
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
            return creator.invoke() as VM
        }
    }
    return ViewModelProvider(this, factory).get(T::class.java)
}

internal inline fun <reified T : ViewModel> Fragment.getViewModel(): T {
    // If we can supply a version using the parent activity then use that
    activity?.let {
        ViewModelProvider(it).get(T::class.java)?.let { ret -> return ret }
    }
    // No parent activity, make one from this scope
    return ViewModelProvider(this).get(T::class.java)
}

internal fun Fragment.navigateTo(resId: Int, args: Bundle? = null) {
    val name = this::class.java.name
    val nav = findNavController()
    val className =
        ((nav.currentDestination as? FragmentNavigator.Destination)?.className)
            ?: (nav.currentDestination as? DialogFragmentNavigator.Destination)?.className
    // If the destination is of neither navigator type, className is null and nothing navigates;
    // the NavDirections overload goes through the same check.
    if (className == name) {
        nav.navigate(resId, args)
    }
}

internal fun Fragment.navigateTo(navDirs: NavDirections) =
    navigateTo(navDirs.actionId, navDirs.arguments)
