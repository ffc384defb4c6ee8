package com.dortedex.lib.ui.highlightfeature

/** Where a highlight balloon is shown relative to its anchor view. */
enum class HighlightAlignment {
    TOP,
    BOTTOM,
    START,
    END
}
