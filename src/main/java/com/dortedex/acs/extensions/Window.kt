package com.dortedex.acs.extensions

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets

/**
 * Normally called from an Activity where you like to enable Full Screen Mode.
 *
 * @param enable, Enable or disable Full Screen.
 */
internal fun Window.setFullscreenMode(enable: Boolean) {
    if (enable) {
        // Enable Full Screen Mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // windowInsetsController can be null before the decor view is attached. In that case
            // the status bar is not hidden.
            decorView.windowInsetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    } else {
        // Show Status Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.windowInsetsController?.show(WindowInsets.Type.statusBars())
        } else {
            // Setting 0 clears every system UI flag on the decor view, not only fullscreen.
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = 0
        }
    }
}
