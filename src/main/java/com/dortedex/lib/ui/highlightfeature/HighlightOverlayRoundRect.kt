/*
 * Keeps separate horizontal and vertical corner radii and passes both to the balloon library's
 * rounded rectangle overlay.
 */
package com.dortedex.lib.ui.highlightfeature

import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.overlay.BalloonOverlayShape

class HighlightOverlayRoundRect(
    private val radiusX: Float,
    private val radiusY: Float,
) : HighlightOverlayShape() {

    override fun shape(): BalloonOverlayShape = BalloonOverlayRoundRect(radiusX, radiusY)
}
