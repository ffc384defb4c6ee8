package com.dortedex.acs.navigation.accesscontrol

/** A zone groups access-controlled doors. */
data class Zone(val id: String, val name: String, val doors: List<ZoneDoor>)
