/*
 * Holds one sample composable that shows DismissableInfoDialog with placeholder title, button text
 * and body. Its confirm and dismiss callbacks do nothing.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.runtime.Composable

object `ComposableSingletons$InfoDialogKt` {
    /** Sample content showing an info dialog with placeholder text. */
    internal val `lambda$1411028948`: @Composable () -> Unit = {
        DismissableInfoDialog(
            title = "Title",
            confirmLabel = "OK",
            onConfirm = { },
            onDismiss = { },
            message = "This is some text that will be displayed in the dialog."
        )
    }
}
