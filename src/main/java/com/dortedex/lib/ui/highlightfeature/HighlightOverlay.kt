/*
 * Holds overlay settings; defaults give a visible rectangle in the highlight overlay color, with
 * no dismissal on click.
 */
package com.dortedex.lib.ui.highlightfeature

import com.dortedex.lib.ui.R

data class HighlightOverlay @JvmOverloads constructor(
    val overlayIsVisible: Boolean = true,
    val overlayShape: HighlightOverlayShape = HighlightOverlayRect,
    val overlayColorResource: Int = R.color.highlight_feature_overlay,
    val shouldDismissWhenOverlayClicked: Boolean = false,
)
