/*
 * Parameterless singleton shape that maps to the balloon library's rectangle overlay;
 * HighlightOverlay uses it by default.
 */
package com.dortedex.lib.ui.highlightfeature

import com.skydoves.balloon.overlay.BalloonOverlayRect
import com.skydoves.balloon.overlay.BalloonOverlayShape

object HighlightOverlayRect : HighlightOverlayShape() {

    override fun shape(): BalloonOverlayShape = BalloonOverlayRect
}
