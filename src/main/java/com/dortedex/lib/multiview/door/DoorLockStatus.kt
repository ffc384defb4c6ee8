/*
 * The statuses a door lock can report: access, locked, unlocked or lockdown.
 */
package com.dortedex.lib.multiview.door

internal enum class DoorLockStatus {
    ACCESS,
    LOCKED,
    UNLOCKED,
    LOCKDOWN,
}
