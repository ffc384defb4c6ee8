/*
 * Callback for each new DoorLockState; as a fun interface it can be written as a lambda.
 */
package com.dortedex.lib.multiview.door

internal fun interface DoorLockStateListener {
    fun onDoorLockStateChanged(doorLockState: DoorLockState)
}
