/*
 * A door lock item with id and name, whose state goes to a listener between setup and stop calls.
 */
package com.dortedex.lib.multiview.door

import com.dortedex.lib.multiview.ViewItemResource

internal interface DoorLockResource : ViewItemResource {
    val doorLockId: String
    val doorLockName: String

    fun setupStateListening(listener: DoorLockStateListener)

    fun stopStateListening()
}
