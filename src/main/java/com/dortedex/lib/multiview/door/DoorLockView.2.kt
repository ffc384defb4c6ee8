/*
 * Maps door lock statuses, and the reasons behind them, to drawable, color and string resource
 * IDs, so the icon, tint, background and label for each state are chosen in one place. The reason
 * mappings return null or a neutral default for any reason other than SCHEDULE, OVERRIDE and
 * EMERGENCY. The status mappings have no else branch, so a new status value stops them compiling
 * until it is covered.
 */
package com.dortedex.lib.multiview.door

import com.dortedex.lib.multiview.R

/**
 * Null means the reason gets no icon, which covers every reason except the three listed.
 */
private fun DoorLockStatusReason.getImageResource(): Int? = when (this) {
    DoorLockStatusReason.SCHEDULE -> R.drawable.baseline_calendar_month
    DoorLockStatusReason.OVERRIDE,
    DoorLockStatusReason.EMERGENCY -> R.drawable.ic_warning

    else -> null
}

/**
 * EMERGENCY uses the same color as the LOCKDOWN status label, so both read as one alarm state.
 */
private fun DoorLockStatusReason.getForegroundTint(): Int = when (this) {
    DoorLockStatusReason.OVERRIDE -> R.color.door_lock_schedule_container_foreground_override
    DoorLockStatusReason.EMERGENCY -> R.color.door_lock_status_label_foreground_lockdown
    else -> R.color.door_lock_schedule_container_foreground
}

/**
 * EMERGENCY shares the LOCKDOWN status background drawable.
 */
private fun DoorLockStatusReason.getBackgroundResource(): Int = when (this) {
    DoorLockStatusReason.OVERRIDE -> R.drawable.door_lock_label_background_override
    DoorLockStatusReason.EMERGENCY -> R.drawable.door_lock_label_background_lockdown
    else -> R.drawable.door_lock_label_background_schedule
}

/**
 * Null means no reason label is shown.
 */
private fun DoorLockStatusReason.getLabelResource(): Int? = when (this) {
    DoorLockStatusReason.SCHEDULE -> R.string.door_lock_view_schedule
    DoorLockStatusReason.OVERRIDE -> R.string.door_lock_view_override
    DoorLockStatusReason.EMERGENCY -> R.string.door_lock_view_emergency
    else -> null
}

private fun DoorLockStatus.getImageResource(): Int = when (this) {
    DoorLockStatus.ACCESS,
    DoorLockStatus.UNLOCKED -> R.drawable.baseline_lock_open

    DoorLockStatus.LOCKED -> R.drawable.baseline_lock_outline
    DoorLockStatus.LOCKDOWN -> R.drawable.outline_shield
}

private fun DoorLockStatus.getForegroundTint(): Int = when (this) {
    DoorLockStatus.LOCKDOWN -> R.color.door_lock_status_icon_lockdown
    else -> R.color.door_lock_status_icon
}

/**
 * Any state other than LOCKDOWN gets a transparent platform color resource rather than a drawable,
 * so no badge appears behind it.
 */
private fun DoorLockStatus.getBackgroundResource(): Int = when (this) {
    DoorLockStatus.LOCKDOWN -> R.drawable.door_lock_label_background_lockdown
    else -> android.R.color.transparent
}

private fun DoorLockStatus.getLabelResource(): Int = when (this) {
    DoorLockStatus.ACCESS -> R.string.door_lock_view_state_access
    DoorLockStatus.UNLOCKED -> R.string.door_lock_view_state_unlocked
    DoorLockStatus.LOCKED -> R.string.door_lock_view_state_locked
    DoorLockStatus.LOCKDOWN -> R.string.door_lock_view_state_lockdown
}

/**
 * This is the only mapping visible outside this file; every state except LOCKDOWN reuses the icon
 * tint for its label.
 */
internal fun DoorLockStatus.getLabelTint(): Int = when (this) {
    DoorLockStatus.LOCKDOWN -> R.color.door_lock_status_label_foreground_lockdown
    else -> R.color.door_lock_status_icon
}
