/*
 * Holds one string for feeding sample text into Compose previews.
 */
package com.dortedex.lib.ui.compose.dialogs

internal data class PreviewData(
    val defaultText: String,
)
