/*
 * Renders the access-control zone list: an empty-state illustration when there are no zones,
 * otherwise a titled lazy list with one card per zone. Each card shows the zone's door count, a
 * lockdown badge based on how many doors have LOCKDOWN status, a collapsible flow of door chips,
 * and lockdown and reset buttons. The buttons only open confirmation dialogs, and the chosen
 * ZoneAction reaches the caller through onZoneAction after the user confirms. The badge and the
 * button enablement share the same lockdown helpers, so they always agree. The chip flow keeps its
 * expanded flag across recreation and animates its clipped height between one-line and all-lines
 * measurements.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortedex.acs.R
import com.dortedex.acs.ui.theme.AxisTheme
import com.dortedex.acs.ui.theme.LockdownOrange
import com.dortedex.lib.ui.compose.dialogs.TwoButtonDialog

@Composable
fun ZonesView(
    zones: List<Zone>,
    onZoneAction: (ZoneAction) -> Unit,
) {
    // With no zones the list is skipped, so the title never appears above the empty state.
    if (zones.isEmpty()) {
        EmptyZonesView()
        return
    }

    Column {
        Text(
            text = stringResource(R.string.access_control_zones_title),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        )
        // Only the list scrolls; the title in the Column above stays fixed.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by id keeps each card's remembered state (dialog flags, chip expansion) with
            // its zone when the list changes order; ids must be unique within the list.
            items(zones, key = { it.id }) { zone ->
                ZoneCard(zone, onZoneAction)
            }
            // spacedBy only adds gaps between items, so this trailing item adds room below the
            // last card. That room is 16dp plus the 12dp gap before the spacer.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Shown in place of the whole list, centred on both axes within the available space.
 */
@Composable
private fun EmptyZonesView() {
    val colorScheme = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Color.Unspecified keeps the drawable's own colours instead of tinting it with a single
        // colour.
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.empty_space),
            contentDescription = null,
            modifier = Modifier.size(width = 230.dp, height = 160.dp),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.access_control_empty_zones_title),
            style = MaterialTheme.typography.titleLarge,
            color = colorScheme.onBackground,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.access_control_empty_zones_description),
            style = MaterialTheme.typography.bodyLarge,
            color = colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Counts doors whose status is LOCKDOWN, for example 1 for a zone with doors LOCKED, LOCKDOWN,
 * UNLOCKED.
 */
private fun getDoorsInLockdownCount(zone: Zone): Int =
    zone.doors.count { it.status == ZoneDoorStatus.LOCKDOWN }

/**
 * The emptiness check is needed because with no doors the count and size are both 0 and would
 * otherwise compare equal. Three doors with three in lockdown gives true; no doors gives false.
 */
private fun isFullLockdown(zone: Zone): Boolean =
    zone.doors.isNotEmpty() && getDoorsInLockdownCount(zone) == zone.doors.size

/**
 * True as soon as one door is in lockdown, so a full lockdown also counts.
 */
private fun hasAnyLockdown(zone: Zone): Boolean =
    getDoorsInLockdownCount(zone) > 0

@Composable
private fun ZoneCard(
    zone: Zone,
    onZoneAction: (ZoneAction) -> Unit = {},
) {
    val colorScheme = MaterialTheme.colorScheme
    // The card uses the screen background colour and an outline border rather than the default
    // container colour.
    OutlinedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.outlinedCardColors(
            containerColor = colorScheme.background,
        ),
        border = BorderStroke(1.dp, colorScheme.outline),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = zone.name,
                fontSize = 18.sp,
                color = colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // A zone with no doors shows a dedicated string instead of a count of zero.
            Text(
                text = if (zone.doors.isEmpty()) {
                    stringResource(R.string.access_control_no_doors)
                } else {
                    stringResource(R.string.access_control_door_count, zone.doors.size)
                },
                fontSize = 14.sp,
                color = colorScheme.onSurfaceVariant,
            )
            // The badge and the chip flow need at least one door, so a door-less card goes
            // straight to the action buttons.
            if (zone.doors.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                // The badge appears for both partial and full lockdown; LockdownStatusBadge
                // chooses the wording.
                if (hasAnyLockdown(zone)) {
                    LockdownStatusBadge(zone)
                    Spacer(modifier = Modifier.height(12.dp))
                }
                DoorChipFlow(zone)
            }
            Spacer(modifier = Modifier.height(16.dp))
            ZoneActionButtons(zone, onZoneAction)
        }
    }
}

@Composable
private fun LockdownStatusBadge(zone: Zone) {
    val lockdownCount = getDoorsInLockdownCount(zone)
    Text(
        text = if (isFullLockdown(zone)) {
            stringResource(R.string.access_control_all_doors_in_lockdown)
        } else {
            stringResource(R.string.access_control_partial_lockdown, lockdownCount, zone.doors.size)
        },
        fontSize = 13.sp,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .background(LockdownOrange, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

@Composable
private fun DoorChipFlow(zone: Zone) {
    // The expanded flag survives configuration changes. The measured heights below are only
    // remembered, because they are measured again on every layout pass.
    var expanded by rememberSaveable { mutableStateOf(false) }
    var collapsedHeight by remember { mutableIntStateOf(0) }
    var fullHeight by remember { mutableIntStateOf(0) }

    val targetHeight = if (expanded) fullHeight else collapsedHeight
    val chevronRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "chevronRotation",
    )

    // Its value of 0 doubles as the "nothing measured yet" marker that the effect below checks.
    val heightAnimatable = remember { Animatable(0, Int.VectorConverter) }
    LaunchedEffect(targetHeight) {
        // Jump to the first measured height, animate later changes
        if (heightAnimatable.value == 0 && targetHeight > 0) {
            heightAnimatable.snapTo(targetHeight)
        } else if (targetHeight > 0) {
            heightAnimatable.animateTo(targetHeight)
        }
    }

    // SubcomposeLayout is used because the chips must be measured first to decide whether a
    // chevron exists. That decision changes the width available to the final chip measurement.
    SubcomposeLayout(
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds(),
    ) { constraints ->
        // Single-line measurement, used as the collapsed height
        val collapsed = subcompose("collapsed") {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxLines = 1,
            ) {
                zone.doors.forEach { door -> DoorChip(door) }
            }
        }.first().measure(constraints)

        // This is measured at the full width with no chevron. It decides whether a second line
        // exists and is reused as the final flow when none does.
        val fullWidth = subcompose("fullWidth") {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                zone.doors.forEach { door -> DoorChip(door) }
            }
        }.first().measure(constraints.copy(minWidth = 0))

        // A chevron is only shown when the chips don't fit on one line
        val hasChevron = fullWidth.height > collapsed.height

        val chevron = if (hasChevron) {
            // Clicking toggles expanded, which changes targetHeight and restarts the
            // LaunchedEffect to animate to the other height.
            subcompose("chevron") {
                // The interaction source is remembered inside this subcomposition so it persists
                // across measure passes while the chevron stays shown.
                val source = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clickable(
                            interactionSource = source,
                            indication = ripple(bounded = false, radius = 24.dp),
                        ) { expanded = !expanded },
                    contentAlignment = Alignment.Center,
                ) {
                    // The rotation animates from 0 to 180 degrees, turning the down arrow upward
                    // when expanded.
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.outline_keyboard_arrow_down_24),
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .rotate(chevronRotation),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }.first().measure(Constraints())
        } else null

        // The chevron's width is taken from the flow's width. With maxWidth 1000 and a 144px
        // chevron the chips get 856. If the chevron is wider than the space, the width clamps to
        // 0.
        val maxWidthForFlow = if (chevron != null) {
            (constraints.maxWidth - chevron.width).coerceAtLeast(0)
        } else {
            constraints.maxWidth
        }

        // Re-measure beside the chevron so the chips don't overlap it
        val full = if (hasChevron) {
            // The slot IDs differ from "fullWidth" because each subcompose slot ID may be used
            // once per measure pass.
            subcompose("full") {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    zone.doors.forEach { door -> DoorChip(door) }
                }
            }.first().measure(
                constraints.copy(minWidth = 0, maxWidth = maxWidthForFlow),
            )
        } else {
            fullWidth
        }

        // Each state write is guarded to happen only when a measured height differs. The new value
        // feeds targetHeight and so drives the height animation.
        if (collapsedHeight != collapsed.height) collapsedHeight = collapsed.height
        if (fullHeight != full.height) fullHeight = full.height

        // Until the animation has a value, the layout uses the one-line height, so the first frame
        // shows the collapsed state.
        val layoutHeight = if (heightAnimatable.value > 0) heightAnimatable.value else collapsed.height

        // All chip rows are always placed. clipToBounds hides the rows that extend below the
        // current animated height.
        layout(constraints.maxWidth, layoutHeight) {
            full.placeRelative(0, 0)
            if (hasChevron && chevron != null) {
                // Centres the chevron on the first chip line. With a line height of 100 and a
                // chevron 144 tall, the y offset is (100 - 144) / 2 = -22.
                chevron.placeRelative(maxWidthForFlow, (collapsed.height - chevron.height) / 2)
            }
        }
    }
}

@Composable
private fun DoorChip(door: ZoneDoor) {
    val colorScheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .background(colorScheme.background, RoundedCornerShape(8.dp))
            .border(1.dp, colorScheme.outline, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // LOCKDOWN doors get the orange tint so they stand out in the chip flow; every other
        // status uses onSurface.
        Icon(
            imageVector = ImageVector.vectorResource(door.status.getIconRes()),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (door.status == ZoneDoorStatus.LOCKDOWN) {
                LockdownOrange
            } else {
                colorScheme.onSurface
            },
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = door.name,
            fontSize = 13.sp,
            color = colorScheme.onSurface,
        )
    }
}

@Composable
private fun ZoneActionButtons(
    zone: Zone,
    onZoneAction: (ZoneAction) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Lockdown needs at least one door not yet in lockdown; reset needs at least one door in
    // lockdown. With 3 doors and 1 in lockdown both are enabled. With 3 of 3 only reset is
    // enabled. With none in lockdown only lockdown is enabled.
    val canLockdown = zone.doors.isNotEmpty() && !isFullLockdown(zone)
    val canReset = zone.doors.isNotEmpty() && hasAnyLockdown(zone)

    // Dialog visibility uses remember, so it lives only while this card stays in composition.
    var showLockdownDialog by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(
            onClick = { showResetDialog = true },
            enabled = canReset,
        ) {
            Text(
                text = stringResource(R.string.access_control_reset_lockdown),
                fontSize = 14.sp,
                color = if (canReset) {
                    scheme.primary
                } else {
                    scheme.onSurfaceVariant.copy(alpha = 0.4f)
                },
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        val disabledColor = scheme.onSurface.copy(alpha = 0.4f)
        // One colour drives the border, icon and label together, so all three dim as one when
        // lockdown is unavailable.
        val contentColor = if (canLockdown) scheme.onSurface else disabledColor
        OutlinedButton(
            onClick = { showLockdownDialog = true },
            enabled = canLockdown,
            shape = RoundedCornerShape(50),
            border = BorderStroke(1.dp, contentColor),
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.outline_shield_24),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = contentColor,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = stringResource(R.string.access_control_lockdown),
                fontSize = 14.sp,
                color = contentColor,
            )
        }
    }

    if (showLockdownDialog) {
        // The dialog closes before the action is sent. The door type chosen in the dialog goes
        // into ZoneAction.Lockdown with the zone's id.
        LockdownDialog(
            zone = zone,
            onDismiss = { showLockdownDialog = false },
            onConfirm = { doorType ->
                showLockdownDialog = false
                onZoneAction(ZoneAction.Lockdown(zone.id, doorType))
            },
        )
    }

    if (showResetDialog) {
        // Confirming closes the dialog and sends ResetLockdown for this zone; cancelling only
        // closes it.
        TwoButtonDialog(
            title = stringResource(R.string.access_control_reset_lockdown_dialog_title),
            confirmLabel = stringResource(R.string.app_yes),
            dismissLabel = stringResource(R.string.button_cancel),
            onConfirm = {
                showResetDialog = false
                onZoneAction(ZoneAction.ResetLockdown(zone.id))
            },
            onDismiss = { showResetDialog = false },
            message = stringResource(R.string.access_control_reset_lockdown_dialog_message),
        )
    }
}

/**
 * The when has no else branch, so every ZoneDoorStatus value must be given an icon here for this
 * to compile. UNLOCKED and ACCESS share the open-lock icon.
 */
private fun ZoneDoorStatus.getIconRes(): Int = when (this) {
    ZoneDoorStatus.LOCKED -> R.drawable.outline_lock_24
    ZoneDoorStatus.UNLOCKED, ZoneDoorStatus.ACCESS -> R.drawable.outline_lock_open_24
    ZoneDoorStatus.LOCKDOWN -> R.drawable.outline_shield_24
}

/**
 * Renders the full list using the shared preview zones and a no-op action callback.
 */
@Preview
@Composable
private fun PreviewZonesView() {
    AxisTheme {
        ZonesView(zones = AccessControlContentPreviewData.zones) { }
    }
}

/**
 * The card previews index the shared preview data directly, so that list needs at least four
 * entries.
 */
@Preview
@Composable
private fun PreviewZoneCardDefault() {
    AxisTheme {
        ZoneCard(AccessControlContentPreviewData.zones[0])
    }
}

@Preview
@Composable
private fun PreviewZoneCardFullLockdown() {
    AxisTheme {
        ZoneCard(AccessControlContentPreviewData.zones[1])
    }
}

@Preview
@Composable
private fun PreviewZoneCardNoDoors() {
    AxisTheme {
        ZoneCard(AccessControlContentPreviewData.zones[3])
    }
}

/**
 * Exercises the empty branch of ZonesView with no zones.
 */
@Preview
@Composable
private fun PreviewEmptyZones() {
    AxisTheme {
        ZonesView(zones = emptyList()) { }
    }
}
