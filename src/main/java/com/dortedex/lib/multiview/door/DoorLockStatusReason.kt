/*
 * Why a lock has its status; DoorLockView shows a schedule badge for every reason except DEFAULT
 * and ACCESS.
 */
package com.dortedex.lib.multiview.door

internal enum class DoorLockStatusReason {
    DEFAULT,
    SCHEDULE,
    OVERRIDE,
    ACCESS,
    EMERGENCY,
}
