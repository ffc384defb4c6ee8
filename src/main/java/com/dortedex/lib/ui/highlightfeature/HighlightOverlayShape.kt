/*
 * Sealed root of overlay shapes, each converted to a balloon shape.
 */
package com.dortedex.lib.ui.highlightfeature

import com.skydoves.balloon.overlay.BalloonOverlayShape

sealed class HighlightOverlayShape {

    abstract fun shape(): BalloonOverlayShape
}
