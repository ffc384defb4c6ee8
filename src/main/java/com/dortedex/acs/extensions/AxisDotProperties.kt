package com.dortedex.acs.extensions

/**
 * POSITION_OFFSET is the length of one character, so every span built with it covers exactly one
 * dot or the first letter.
 */
internal object AxisDotProperties {

    /**
     * Position offset used for string formatting.
     */
    const val POSITION_OFFSET = 1

    /**
     * Dot character used for Axis Models and Product Names.
     */
    const val DOT = "."

    /**
     * Dot size multiplier for clean rendering of product names/models.
     */
    const val DOT_PROPORTION_SIZE = 1.25f

    /**
     * First letter size multiplier for clean rendering of product names/models.
     */
    const val FIRST_LETTER_PROPORTION_SIZE = 1.153846f
}
