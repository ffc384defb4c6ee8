package com.dortedex.lib.ui.compose

import androidx.compose.ui.unit.dp

/** 
 * Houses constant values that help maintain accessibility standards for the Compose UI, including
 * UI element and text size limits.
 */
object Accessibility {

    /** A text area should not exceed this width. */
    val textMaxWidth = 600.dp

    /** A button should not exceed this width. */
    val buttonMaxWidth = 320.dp

    /** An EditText field should not exceed this width. */
    val editTextMaxWidth = 488.dp

    /**
     * An area that is touchable should be at least this many (x and y) density-independent pixels
     * large.
     */
    val touchAreaMinSize = 48.dp
}
