/*
 * Immutable pairing of a door lock id and name with its current status.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import com.dortedex.lib.multiview.door.DoorLockStatus

internal data class DoorLock(val id: String, val name: String, val state: DoorLockStatus)
