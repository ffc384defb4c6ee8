/*
 * Shows a modal error dialog after a failed door lock action; tapping OK and dismissing the dialog
 * both call onDismiss, so the caller is responsible for hiding it.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun DoorLockActionErrorAlert(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss,
            ) {
                Text("OK")
            }
        },
        title = { Text("Error") },
        text = { Text("The door lock action could not be performed.") }
    )
}
