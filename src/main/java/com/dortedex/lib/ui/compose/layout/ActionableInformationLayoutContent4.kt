package com.dortedex.lib.ui.compose.layout

import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Both callbacks are no-ops, so the buttons do nothing in this preview.
 */
internal val binaryActionInfoSheetPreviewContent: @Composable () -> Unit = {
    BinaryActionInfoSheet(
        Modifier.background(color = MaterialTheme.colorScheme.background),
        17301507,
        "Turn on microphone",
        "The microphone is needed for talking to visitors through a camera or door station",
        "This can be changed later in the mobile phone settings.",
        "Allow",
        "Deny",
        {},
        {}
    )
}
