/*
 * Tints a drawable with a colour filter through the API that the running platform offers.
 */
package com.dortedex.lib.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

object DrawableModificationHelper {

    /** The ways a colour is combined with the drawable's pixels. */
    enum class ColorMode(val blendMode: BlendMode?, val porterDuffMode: PorterDuff.Mode) {
        SRC_IN(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BlendMode.SRC_IN else null, PorterDuff.Mode.SRC_IN),
        SRC_ATOP(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BlendMode.SRC_ATOP else null, PorterDuff.Mode.SRC_ATOP),
        MULTIPLY(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) BlendMode.MULTIPLY else null, PorterDuff.Mode.MULTIPLY)
    }

    @JvmStatic
    fun setColorFilter(drawable: Drawable?, color: Int, mode: ColorMode) {
        if (drawable == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.colorFilter = BlendModeColorFilter(color, mode.blendMode!!)
        } else {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, mode.porterDuffMode)
        }
    }
}
