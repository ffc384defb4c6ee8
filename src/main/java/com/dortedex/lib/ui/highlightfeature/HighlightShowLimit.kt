package com.dortedex.lib.ui.highlightfeature

/**
 * A data class used to set a maximum amount of times to show the highlight balloon.
 *
 * @property[showLimit] The amount of times the feature will be displayed to the user.
 * @property[name] unique name for indentifying the highlights
 */
data class HighlightShowLimit(val showLimit: Int, val name: String)
