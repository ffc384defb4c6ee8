/*
 * Activity-scoped ViewModel helpers: createViewModel builds T from a lambda, and getViewModel uses
 * the default factory.
 */
package com.dortedex.acs.extensions

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal inline fun <reified T : ViewModel> FragmentActivity.createViewModel(
    crossinline creator: () -> T
): T {
    @Suppress("UNCHECKED_CAST")
    val factory = object : ViewModelProvider.Factory {
        // modelClass is ignored, and the lambda runs only when no T is stored yet.
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
            return creator.invoke() as VM
        }
    }
    return ViewModelProvider(this, factory).get(T::class.java)
}

internal inline fun <reified T : ViewModel> FragmentActivity.getViewModel(): T {
    return ViewModelProvider(this).get(T::class.java)
}
