/*
 * Shows or hides the status bar of a window, using the insets controller from Android R onward and
 * the older system UI visibility flags below it; a null window, decor view or controller turns the
 * call into a no-op.
 */
package com.dortedex.acs.common

import android.view.View
import android.view.Window
import android.view.WindowInsets

object FullscreenUtil {

    @Suppress("DEPRECATION")
    fun setFullscreenMode(enable: Boolean, window: Window?) {

        if (enable) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                window?.decorView?.windowInsetsController?.hide(WindowInsets.Type.statusBars())

            } else {
                window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                window?.decorView?.windowInsetsController?.show(WindowInsets.Type.statusBars())
            } else {
                window?.decorView?.systemUiVisibility = 0
            }
        }
    }
}
