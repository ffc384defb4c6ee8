/*
 * Parameterless singleton shape that maps to the balloon library's oval overlay shape.
 */
package com.dortedex.lib.ui.highlightfeature

import com.skydoves.balloon.overlay.BalloonOverlayOval
import com.skydoves.balloon.overlay.BalloonOverlayShape

object HighlightOverlayOval : HighlightOverlayShape() {

    override fun shape(): BalloonOverlayShape = BalloonOverlayOval
}
