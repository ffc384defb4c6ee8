/*
 * Renders a Material 3 alert dialog with a title, an optional message and a single confirm button,
 * offered as two public variants that both delegate to one private builder. The dismissable
 * variant forwards the caller's dismiss handler, which defaults to the confirm handler, so a back
 * press or an outside tap acts like confirming. The non-dismissable variant passes a no-op dismiss
 * handler and turns off both dismissal gestures, leaving the button as the only way out. Every
 * element gets a test tag built from one shared prefix.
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

@Composable
fun DismissableInfoDialog(
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit = onConfirm,
    confirmLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    message: String? = null,
    testTagPrefix: String = "dismissable_info_dialog",
) {
    InfoDialog(
        title = title,
        message = message,
        confirmLabel = confirmLabel,
        confirmLabelColor = confirmLabelColor,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        testTagPrefix = testTagPrefix
    )
}

@Composable
fun NonDismissableInfoDialog(
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    confirmLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    message: String? = null,
    testTagPrefix: String = "non_dismissable_info_dialog",
) {
    // The disabled gestures and the no-op onDismiss together keep the dialog shown until onConfirm
    // runs; hiding it is then up to the caller, who must stop composing it.
    InfoDialog(
        title = title,
        message = message,
        confirmLabel = confirmLabel,
        confirmLabelColor = confirmLabelColor,
        onConfirm = onConfirm,
        onDismiss = {},
        testTagPrefix = testTagPrefix,
        properties = androidx.compose.ui.window.DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
    )
}

@Composable
private fun InfoDialog(
    title: String,
    message: String?,
    confirmLabel: String,
    confirmLabelColor: Color,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    testTagPrefix: String,
    properties: androidx.compose.ui.window.DialogProperties = androidx.compose.ui.window.DialogProperties(),
) {
    // Tags follow "<prefix>_<part>", so the dismissable variant's default prefix gives
    // "dismissable_info_dialog_confirm_button" for the button and "dismissable_info_dialog_root"
    // for the dialog.
    AlertDialog(
        modifier = Modifier.testTag(tag = "${testTagPrefix}_root"),
        properties = properties,
        onDismissRequest = onDismiss,

        title = {
            Text(
                text = title,
                modifier = Modifier.testTag(tag = "${testTagPrefix}_title"),
                fontFamily = FontFamily(
                    Font(R.font.ui_lib_lubalin_graph_ecg_demi)
                ),
            )
        },
        text = message?.let {
            {
                // A null message makes the text slot itself null, so no message area is laid out
                // at all rather than an empty Text.
                Text(
                    text = message,
                    modifier = Modifier.testTag(tag = "${testTagPrefix}_message"),
                )
            }
        },
        confirmButton = {
            TextButton(
                modifier = Modifier.testTag(tag = "${testTagPrefix}_confirm_button"),
                colors = ButtonDefaults.textButtonColors(
                    contentColor = confirmLabelColor
                ),
                onClick = onConfirm
            ) {
                Text(text = confirmLabel)
            }
        },
    )

}

/**
 * The preview supplies its own empty onDismiss, so it does not exercise the fallback to onConfirm.
 */
@Composable
@Preview(showBackground = true)
private fun InfoDialogPreview() {
    MaterialTheme {
        DismissableInfoDialog(
            title = "Title",
            message = "Message",
            confirmLabel = "Confirm",
            onConfirm = {},
            onDismiss = {}
        )
    }
}
