/*
 * Resolves an optional string resource id into text, filling in format arguments when given, and
 * returns null when the id is null.
 */
@file:JvmName("DialogManagerKt")

package com.dortedex.lib.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes

@SuppressLint("StringFormatInvalid")
fun Context.getString(@StringRes resId: Int?, args: List<String>?): String? {
    resId?.let {
        return if (args != null) {
            // The list is spread as format arguments; for example, listOf("5") fills a %1$s
            // placeholder.
            getString(resId, *args.toTypedArray()) ?: getString(resId)
        } else {
            getString(resId)
        }
    } ?: run {
        return null
    }
}
