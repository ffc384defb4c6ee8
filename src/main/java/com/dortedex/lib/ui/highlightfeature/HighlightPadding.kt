package com.dortedex.lib.ui.highlightfeature

/** Inner padding of a highlight balloon, in dp. */
data class HighlightPadding @JvmOverloads constructor(
    val start: Int = 8,
    val top: Int = 8,
    val end: Int = 8,
    val bottom: Int = 8,
)
