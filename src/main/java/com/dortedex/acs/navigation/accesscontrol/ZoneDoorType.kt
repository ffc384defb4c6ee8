/*
 * Door classification within a zone: perimeter doors versus inside doors.
 */
package com.dortedex.acs.navigation.accesscontrol

internal enum class ZoneDoorType {
    PERIMETER,
    INSIDE,
}
