/*
 * Shows a modal dialog with a title, an optional message, a single-line text field and confirm and
 * dismiss buttons, and reports the typed text back to the caller. The text and cursor live in one
 * saveable state value. The confirm button, the keyboard Done action, the clear icon and the
 * icon's visibility all read or write that value. One FocusRequester links the field, the clear
 * icon and the launch-time focus effect. A preview at the end renders the dialog for each sample
 * default text.
 */
package com.dortedex.lib.ui.compose.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import com.dortedex.lib.ui.R

/**
 * A custom AlertDialog with a text input and 2 buttons (confirm/dismiss).
 * Tapping outside the dialog will close it.
 */
@Composable
fun TwoButtonInputDialog(
    title: String,
    confirmLabel: String,
    dismissLabel: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    confirmLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    dismissLabelColor: Color = MaterialTheme.colorScheme.onSurface,
    message: String? = null,
    defaultText: String = "",
    textFieldLabel: String? = null,
    keyboardType: KeyboardType = KeyboardType.Unspecified,
    canConfirm: (String) -> Boolean = { true },
    autoFocus: Boolean = true,
    testTagPrefix: String? = "two_button_input_dialog",
) {
    // The TextFieldValue.Saver lets the text and selection survive configuration changes and
    // saved-state restoration. defaultText is only read when the state is first created, and the
    // cursor is placed after its last character, so "abc" starts with the cursor at index 3.
    val textState = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(
            TextFieldValue(
                text = defaultText,
                selection = TextRange(defaultText.length),
            )
        )
    }

    // derivedStateOf makes readers of hasText recompose only when the field switches between empty
    // and non-empty, not on every keystroke.
    val hasText: Boolean by remember {
        derivedStateOf {
            textState.value.text.isNotEmpty()
        }
    }

    // The same requester must be attached to the field through focusRequester before requestFocus
    // is called from the clear icon or the launch effect.
    val requester = remember { FocusRequester() }

    // A tap outside the dialog and the dismiss button both call onDismiss, and the dialog stays
    // shown until the caller removes it from composition. Confirm's enabled flag is recomputed
    // from the current text on each recomposition. Every test tag interpolates testTagPrefix, so a
    // null prefix yields tags such as "null_root".
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("${testTagPrefix}_root"),
        confirmButton = {
            TextButton(
                onClick = { onConfirm(textState.value.text) },
                modifier = Modifier.testTag("${testTagPrefix}_confirm_button"),
                enabled = canConfirm(textState.value.text),
                colors = ButtonDefaults.textButtonColors(contentColor = confirmLabelColor),
            ) {
                Text(confirmLabel)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("${testTagPrefix}_dismiss_button"),
                colors = ButtonDefaults.textButtonColors(contentColor = dismissLabelColor),
            ) {
                Text(dismissLabel)
            }
        },
        title = {
            Text(
                title,
                modifier = Modifier.testTag("${testTagPrefix}_title"),
                fontFamily = FontFamily(
                    Font(R.font.ui_lib_lubalin_graph_ecg_demi)
                )
            )
        },
        text = {
            Column(horizontalAlignment = Alignment.Start) {
                // When there is no message, the Text and its 10 dp bottom padding are omitted, and
                // the field sits directly under the title.
                if (message != null) {
                    Text(
                        message,
                        modifier = Modifier
                            .padding(bottom = 10.dp)
                            .testTag("${testTagPrefix}_message")
                    )
                }

                // Each edit replaces the whole TextFieldValue, keeping selection and composition,
                // and that change drives hasText, the confirm button's enabled flag and what Done
                // submits.
                OutlinedTextField(
                    value = textState.value,
                    onValueChange = { textState.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(requester)
                        .testTag("${testTagPrefix}_input"),
                    label = if (textFieldLabel != null) {
                        {
                            // The label slot is only passed a composable when textFieldLabel is
                            // non-null, so a null label gives the field no label area.
                            Text(
                                textFieldLabel,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    } else null,
                    trailingIcon = {
                        if (hasText) {
                            // The clear icon is composed only while hasText is true, so an empty
                            // field shows no trailing icon.
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.ui_lib_outline_cancel_24),
                                contentDescription = "Clear input",
                                modifier = Modifier
                                    .clickable {
                                        // Clearing writes an empty value with the cursor at 0, and
                                        // focus is requested again so the field is the focus
                                        // target after the tap.
                                        textState.value = TextFieldValue("", TextRange(0))
                                        requester.requestFocus()
                                    }
                            )
                        }
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = keyboardType,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        if (canConfirm(textState.value.text)) {
                            onConfirm(textState.value.text)
                        }
                    }),
                    singleLine = true,
                )
            }
        }
    )

    // Keyed on autoFocus, the effect runs once after the first composition and again whenever
    // autoFocus changes. A false value leaves focus untouched.
    LaunchedEffect(autoFocus) {
        if (autoFocus) {
            requester.requestFocus()
        }
    }
}

/**
 * Renders one preview per value that PreviewDataProvider supplies. The isNotEmpty check leaves
 * confirm disabled whenever the sample default text is empty.
 */
@Preview
@Composable
private fun TwoButtonInputDialogPreview(
    @PreviewParameter(PreviewDataProvider::class) data: PreviewData
) {
    MaterialTheme {
        TwoButtonInputDialog(
            title = "Title",
            confirmLabel = "Confirm",
            dismissLabel = "Dismiss",
            onConfirm = {},
            onDismiss = {},
            message = "This is some text that will be displayed in the dialog.",
            defaultText = data.defaultText,
            textFieldLabel = "Label",
            canConfirm = { it.isNotEmpty() },
        )
    }
}
