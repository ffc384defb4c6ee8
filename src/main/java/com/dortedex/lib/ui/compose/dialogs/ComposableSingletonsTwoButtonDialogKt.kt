/*
 * Holds one sample composable that shows TwoButtonDialog with a placeholder title, button labels
 * and body. Its save and cancel callbacks do nothing, so it only shows the layout.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.runtime.Composable

object `ComposableSingletons$TwoButtonDialogKt` {
    /** Sample content showing a two-button dialog with placeholder text. */
    internal val `lambda$-1449310046`: @Composable () -> Unit = {
        TwoButtonDialog(
            title = "Title",
            saveButtonText = "Confirm",
            cancelButtonText = "Dismiss",
            onSave = { },
            onCancel = { },
            inputText = "This is some text that will be displayed in the dialog."
        )
    }
}
