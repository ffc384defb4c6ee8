/*
 * Shows a dialog for choosing which doors of a zone to lock down: all of them, only perimeter
 * doors, or only inside doors. The choice is reported to the caller as a ZoneDoorType, or as null
 * for all doors. LockdownDialog keeps the current choice in remembered state and counts the zone's
 * doors by type. It draws three LockdownOption rows, each of which writes that state. The confirm
 * button passes the current choice to onConfirm, while cancel and outside dismissal call
 * onDismiss.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.dortedex.acs.R
import com.dortedex.acs.ui.theme.AxisTheme

@Composable
fun LockdownDialog(
    zone: Zone,
    onDismiss: () -> Unit,
    onConfirm: (ZoneDoorType?) -> Unit,
) {
    // A null selection means all doors of the zone.
    var selection by remember { mutableStateOf<ZoneDoorType?>(null) }
    // These counts feed both the option titles and the enabled flags, so a type with no doors
    // cannot be chosen. For example, a zone with two INSIDE doors and no PERIMETER doors gives
    // perimeterCount 0 and insideCount 2, which disables the perimeter row.
    val perimeterCount = zone.doors.count { it.type == ZoneDoorType.PERIMETER }
    val insideCount = zone.doors.count { it.type == ZoneDoorType.INSIDE }
    // The dialog never hides itself on confirm or cancel; it stays shown for as long as the caller
    // keeps composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(selection) },
            ) {
                Text(
                    text = stringResource(R.string.access_control_button_lockdown),
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
        },
        icon = { Icon(Icons.Default.Lock, contentDescription = null) },
        title = {
            Text(
                text = stringResource(R.string.access_control_lockdown_dialog_title, zone.name),
                style = MaterialTheme.typography.titleLarge
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The all-doors row is never disabled, even when zone.doors is empty. It starts
                // out selected because selection starts as null.
                LockdownOption(
                    title = stringResource(
                        R.string.access_control_lockdown_dialog_all_doors,
                        zone.doors.size,
                    ),
                    subtitle = stringResource(R.string.access_control_lockdown_dialog_all_doors_subtitle),
                    selected = selection == null,
                    onClick = { selection = null },
                )
                // Selecting a type whose row is disabled is impossible through the UI, because
                // clickable is turned off when the count is zero.
                LockdownOption(
                    title = stringResource(
                        R.string.access_control_lockdown_dialog_perimeter_doors,
                        perimeterCount,
                    ),
                    subtitle = stringResource(R.string.access_control_lockdown_dialog_perimeter_doors_subtitle),
                    selected = selection == ZoneDoorType.PERIMETER,
                    enabled = perimeterCount > 0,
                    onClick = { selection = ZoneDoorType.PERIMETER },
                )
                LockdownOption(
                    title = stringResource(
                        R.string.access_control_lockdown_dialog_inside_doors,
                        insideCount,
                    ),
                    subtitle = stringResource(R.string.access_control_lockdown_dialog_inside_doors_subtitle),
                    selected = selection == ZoneDoorType.INSIDE,
                    enabled = insideCount > 0,
                    onClick = { selection = ZoneDoorType.INSIDE },
                )
            }
        },
        shape = RoundedCornerShape(16.dp)
    )
}

/**
 * Draws one selectable row whose whole surface is the click target. When enabled is false, the row
 * ignores clicks and its text and radio button are shown dimmed.
 */
@Composable
private fun LockdownOption(
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The 0.4 alpha fades both text colors for disabled rows, since plain Text has no enabled
    // state of its own.
    val alpha = if (enabled) 1f else 0.4f
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the text take all width left over after the spacer and radio button, so
        // long titles wrap instead of pushing the radio button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(8.dp))
        // Passing null for onClick leaves the radio button to display only. A tap on it then falls
        // through to the row's clickable, so there is a single handler and one tap cannot trigger
        // two.
        RadioButton(
            selected = selected,
            onClick = null,
            enabled = enabled,
        )
    }
}

/**
 * Renders the dialog in light and dark themes with a sample zone holding two INSIDE doors. The
 * all-doors and inside rows therefore show 2, and the perimeter row shows 0 and is disabled.
 */
@PreviewLightDark
@Composable
private fun PreviewLockdownDialog() {
    AxisTheme {
        LockdownDialog(
            zone = Zone(
                id = "zone",
                name = stringResource(R.string.place_holder_access_control_example_zone_name),
                doors = List(2) { index ->
                    ZoneDoor(
                        id = "door$index",
                        name = stringResource(R.string.place_holder_access_control_example_door_name),
                        type = ZoneDoorType.INSIDE,
                        status = ZoneDoorStatus.LOCKED,
                    )
                },
            ),
            onDismiss = {},
            onConfirm = {}
        )
    }
}
