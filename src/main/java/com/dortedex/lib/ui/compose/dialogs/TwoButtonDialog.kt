/*
 * Shows a Material 3 alert dialog that asks the user to confirm or cancel, with a title in a
 * bundled font, an optional message and two text buttons. Each part gets a test tag made from one
 * shared prefix plus a fixed suffix, so UI tests can find every element. The dialog does not track
 * whether it is visible, so the caller must stop showing it from onConfirm or onDismiss.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import com.dortedex.lib.ui.R

/**
 * A Material 3 [AlertDialog] pre-configured with one primary button on the right
 * ([confirmLabel]) and one cancellation button on the left ([dismissLabel]).
 *
 * The test tags of the dialog and its parts are derived from [testTagPrefix].
 */
@Composable
fun TwoButtonDialog(
    title: String,
    confirmLabel: String,
    dismissLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    dismissLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    message: String? = null,
    testTagPrefix: String = "two_button_dialog",
) {
    // Back presses and outside taps go to onDismiss, the same callback as the dismiss button, so
    // the caller sees them as one event. With the default prefix the root is tagged
    // "two_button_dialog_root".
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("${testTagPrefix}_root"),
        title = {
            Text(
                text = title,
                modifier = Modifier.testTag("${testTagPrefix}_title"),
                fontFamily = FontFamily(Font(com.dortedex.lib.ui.R.font.ui_lib_lubalin_graph_ecg_demi)),
            )
        },
        text = message?.let { msg ->
            {
                // When message is null, let returns null and the text slot is empty, so no body
                // area or message tag exists.
                Text(
                    text = msg,
                    modifier = Modifier.testTag("${testTagPrefix}_message"),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                modifier = Modifier.testTag("${testTagPrefix}_confirm_button"),
                colors = ButtonDefaults.textButtonColors(contentColor = confirmLabelColor),
            ) {
                // The label takes confirmLabelColor through the button's contentColor, not through
                // a color on the Text itself.
                Text(text = confirmLabel)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("${testTagPrefix}_dismiss_button"),
                colors = ButtonDefaults.textButtonColors(contentColor = dismissLabelColor),
            ) {
                // Same color route as the confirm label, using dismissLabelColor.
                Text(text = dismissLabel)
            }
        },
    )
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

@Preview(name = "TwoButtonDialog")
@Composable
private fun TwoButtonDialogPreview() {
    // The theme lets the colorScheme lookups below resolve.
    MaterialTheme {
        // The confirm label uses the error color, which previews a destructive choice.
        TwoButtonDialog(
            title = "Remove device?",
            confirmLabel = "Remove",
            dismissLabel = "Cancel",
            onConfirm = {},
            onDismiss = {},
            confirmLabelColor = MaterialTheme.colorScheme.error,
            dismissLabelColor = MaterialTheme.colorScheme.onSurface,
            message = "The device will be erased and must be set up again.",
        )
    }
}
