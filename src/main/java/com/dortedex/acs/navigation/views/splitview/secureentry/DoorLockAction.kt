/*
 * Values are forwarded unchanged to the repository by performDoorLockAction.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

/** User actions that can be taken on a door lock. */
enum class DoorLockAction {
    DEFAULT,
    GRANT_ACCESS,
    UNLOCK,
    LOCK,
    LOCKDOWN
}
