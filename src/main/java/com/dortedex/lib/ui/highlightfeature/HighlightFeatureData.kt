/*
 * Immutable settings for one highlight: the first three values are required and every later
 * property has a default, so callers override only what differs.
 */
package com.dortedex.lib.ui.highlightfeature

import android.graphics.drawable.Drawable

data class HighlightFeatureData @JvmOverloads constructor(
    val titleResource: Int,
    val position: HighlightAlignment,
    val backgroundDrawable: Drawable,
    val subtextResource: Int? = null,
    val actionTextResource: Int? = null,
    val padding: HighlightPadding = HighlightPadding(),
    val overlay: HighlightOverlay = HighlightOverlay(),
    val icon: Drawable? = null,
    val widthRatio: Float = 0.6F,
    val alpha: Float = 1.0F,
    val textColorResource: Int? = null,
    val highlightShowLimit: HighlightShowLimit? = null,
    val shouldPassEventToAnchor: Boolean = false,
    val shouldDismissOnDialogClick: Boolean = true,
    val shouldDismissWhenClickOutside: Boolean = false,
    val onDismissListener: (() -> Unit)? = null,
)
