/*
 * Supplies two PreviewData samples to parameterized Compose previews, one preview per sample,
 * rebuilt on each read.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

internal class PreviewDataProvider : PreviewParameterProvider<PreviewData>{
    override val values: Sequence<PreviewData>
        get() = sequenceOf(
            PreviewData(defaultText = ""),
            PreviewData(defaultText = "Default text"),
        )

}
