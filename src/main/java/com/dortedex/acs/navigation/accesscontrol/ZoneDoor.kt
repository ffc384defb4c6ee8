/*
 * Data class pairing a door's id and name with its type and status.
 */
package com.dortedex.acs.navigation.accesscontrol

data class ZoneDoor(
    val id: String,
    val name: String,
    val type: ZoneDoorType,
    val status: ZoneDoorStatus,
)
