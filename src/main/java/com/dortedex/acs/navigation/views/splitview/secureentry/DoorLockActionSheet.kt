/*
 * Shows a bottom sheet of actions for the selected door lock and hands the chosen action to the
 * caller. DoorLockActionSheet holds one piece of state, the lockdown-confirmation flag. Every
 * action except lockdown is forwarded at once. Lockdown first opens a confirmation dialog and is
 * forwarded only when the user confirms. DoorLockActionView lists every DoorLockAction entry under
 * a styled door-name title, and each entry gets its icon, title and subtitle from the exhaustive
 * when-based extensions.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.dortedex.acs.R
import com.dortedex.acs.ui.theme.AxisTheme
import com.dortedex.acs.ui.theme.lubalin
import com.dortedex.acs.ui.theme.lubalinTopPadding
import com.dortedex.compose.addAxisDot
import com.dortedex.compose.sheets.StandardBottomSheet
import com.dortedex.lib.multiview.door.DoorLockStatus

/**
 * The sheet's presence is driven entirely by selectedDoorLock, and nothing here closes it after an
 * action is chosen, so closing is left to the caller through onDismiss or the selection.
 */
@Composable
internal fun DoorLockActionSheet(
    selectedDoorLock: DoorLock?,
    onActionSelected: (DoorLockAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // The flag sits outside the let block, so the dialog's visibility does not depend on
    // selectedDoorLock staying non-null.
    var showLockdownConfirmation by remember { mutableStateOf(false) }

    // A null selection renders no sheet. For a door in any state other than LOCKDOWN, the action
    // rows are clickable.
    selectedDoorLock?.let { doorLock ->
        StandardBottomSheet(
            onDismiss = onDismiss,
            content = {
                DoorLockActionView(
                    doorName = doorLock.name,
                    accessEnabled = doorLock.state != DoorLockStatus.LOCKDOWN,
                    actions = DoorLockAction.entries.toList(),
                    onActionSelected = { action ->
                        // Lockdown is only passed on after the user confirms it
                        if (action == DoorLockAction.LOCKDOWN) {
                            showLockdownConfirmation = true
                        } else {
                            // Non-lockdown actions reach the caller immediately, with no
                            // confirmation step.
                            onActionSelected(action)
                        }
                    }
                )
            }
        )
    }

    if (showLockdownConfirmation) {
        // The dialog's confirm path calls onConfirm and then onDismiss, so a confirmation forwards
        // LOCKDOWN once and then clears the flag, which closes the dialog.
        LockdownConfirmationDialog(
            onConfirm = { onActionSelected(DoorLockAction.LOCKDOWN) },
            onDismiss = { showLockdownConfirmation = false }
        )
    }
}

/**
 * Two-button confirmation for lockdown. Only the confirm button runs onConfirm.
 */
@Composable
private fun LockdownConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Cancel and an outside dismissal both run only onDismiss, so LOCKDOWN is not forwarded on
    // those paths.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm()
                    onDismiss()
                }
            ) {
                Text(
                    text = stringResource(R.string.secure_entry_door_action_dialog_confirm_label),
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(
                    text = stringResource(R.string.secure_entry_door_action_dialog_cancel_label),
                )
            }
        },
        title = {
            Text(
                text = stringResource(R.string.secure_entry_door_action_dialog_title_label),
            )
        },
        text = {
            Text(
                text = stringResource(R.string.secure_entry_door_action_dialog_subtitle_label),
            )
        }
    )
}

/**
 * Renders the title and one row per action. Taps are reported through onActionSelected without any
 * filtering here.
 */
@Composable
private fun DoorLockActionView(
    doorName: String,
    accessEnabled: Boolean,
    actions: List<DoorLockAction>,
    onActionSelected: (DoorLockAction) -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DoorLockTitle(doorName)
        LazyColumn {
            // Keys come from the enum constant name, so actions must not repeat an entry, or the
            // lazy list gets duplicate keys.
            items(
                count = actions.size,
                key = { actions[it].name },
            ) {
                val action = actions[it]
                // With accessEnabled false, the rows are still drawn but ignore taps.
                ListItem(
                    headlineContent = { Text(text = action.getTitle()) },
                    modifier = Modifier.clickable(enabled = accessEnabled) { onActionSelected(action) },
                    supportingContent = { Text(text = action.getSubtitle()) },
                    leadingContent = { Icon(imageVector = action.getIcon(), contentDescription = null) },
                )
            }
        }
    }
}

/**
 * Door name shown in the lubalin font at weight W600 using the titleLarge style.
 */
@Composable
private fun DoorLockTitle(
    doorName: String
) {
    val title = doorName.addAxisDot()
    // The top padding is the titleMedium value from lubalinTopPadding, converted to dp.
    Text(
        text = title,
        modifier = Modifier.padding(
            top = MaterialTheme.typography.titleMedium.lubalinTopPadding().dp
        ),
        fontWeight = FontWeight.W600,
        fontFamily = lubalin,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * The when has no else branch, so a new DoorLockAction entry will not compile until it is mapped
 * here and in getTitle and getSubtitle.
 */
@Composable
private fun DoorLockAction.getIcon(): ImageVector = ImageVector.vectorResource(
    id = when (this) {
        DoorLockAction.GRANT_ACCESS -> R.drawable.baseline_key_24
        DoorLockAction.UNLOCK -> R.drawable.outline_lock_open_24
        DoorLockAction.LOCK -> R.drawable.outline_lock_24
        DoorLockAction.LOCKDOWN -> R.drawable.outline_shield_24
        DoorLockAction.DEFAULT -> R.drawable.baseline_lock_reset_24
    }
)

/**
 * Title string resource for each action, resolved in the current composition's locale.
 */
@Composable
private fun DoorLockAction.getTitle(): String = stringResource(
    id = when (this) {
        DoorLockAction.GRANT_ACCESS -> R.string.secure_entry_door_action_grant_access_title
        DoorLockAction.UNLOCK -> R.string.secure_entry_door_action_unlock_title
        DoorLockAction.LOCK -> R.string.secure_entry_door_action_lock_title
        DoorLockAction.LOCKDOWN -> R.string.secure_entry_door_action_lockdown_title
        DoorLockAction.DEFAULT -> R.string.secure_entry_door_action_default_title
    }
)

/**
 * Subtitle string resource for each action, shown under the title in each row.
 */
@Composable
private fun DoorLockAction.getSubtitle(): String = stringResource(
    id = when (this) {
        DoorLockAction.GRANT_ACCESS -> R.string.secure_entry_door_action_grant_access_subtitle
        DoorLockAction.UNLOCK -> R.string.secure_entry_door_action_unlock_subtitle
        DoorLockAction.LOCK -> R.string.secure_entry_door_action_lock_subtitle
        DoorLockAction.LOCKDOWN -> R.string.secure_entry_door_action_lockdown_subtitle
        DoorLockAction.DEFAULT -> R.string.secure_entry_door_action_default_subtitle
    }
)

/**
 * Light and dark previews of the list with every action enabled and a no-op callback.
 */
@PreviewLightDark
@Composable
private fun DoorLockActionViewPreview() {
    AxisTheme {
        DoorLockActionView(
            doorName = "Main entrance",
            accessEnabled = true,
            actions = DoorLockAction.entries.toList(),
            onActionSelected = {}
        )
    }
}
