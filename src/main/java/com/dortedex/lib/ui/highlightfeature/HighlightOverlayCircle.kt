/*
 * Keeps a fixed radius and maps it to the balloon library's circle overlay shape.
 */
package com.dortedex.lib.ui.highlightfeature

import com.skydoves.balloon.overlay.BalloonOverlayCircle
import com.skydoves.balloon.overlay.BalloonOverlayShape

class HighlightOverlayCircle(private val radius: Float) : HighlightOverlayShape() {

    override fun shape(): BalloonOverlayShape = BalloonOverlayCircle(radius = radius)
}
