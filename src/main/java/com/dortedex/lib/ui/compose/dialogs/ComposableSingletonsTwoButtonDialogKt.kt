/*
 * Holds one sample composable that shows TwoButtonDialog with a placeholder title, button labels
 * and body. Its confirm and dismiss callbacks do nothing, so it only shows the layout.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.runtime.Composable

object `ComposableSingletons$TwoButtonDialogKt` {
    /** Sample content showing a two-button dialog with placeholder text. */
    internal val `lambda$-1449310046`: @Composable () -> Unit = {
        TwoButtonDialog(
            title = "Title",
            confirmLabel = "Confirm",
            dismissLabel = "Dismiss",
            onConfirm = { },
            onDismiss = { },
            message = "This is some text that will be displayed in the dialog."
        )
    }
}
