/*
 * A door lock is either in error, still loading, or has a known status with its reason.
 */
package com.dortedex.lib.multiview.door

internal sealed class DoorLockState {
    data object Error : DoorLockState()
    data object Loading : DoorLockState()
    data class State(
        val doorLockStatus: DoorLockStatus,
        val doorLockStatusReason: DoorLockStatusReason,
    ) : DoorLockState()
}
