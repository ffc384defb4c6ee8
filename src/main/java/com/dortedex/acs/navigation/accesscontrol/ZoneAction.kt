/*
 * Zone actions: lockdown with an optional door-type filter, or lockdown reset.
 */
package com.dortedex.acs.navigation.accesscontrol

sealed class ZoneAction {
    data class Lockdown(
        val zoneId: String,
        val filter: ZoneDoorType?,
    ) : ZoneAction()

    data class ResetLockdown(
        val zoneId: String,
    ) : ZoneAction()
}
