/*
 * Door classification within a zone: perimeter doors versus inside doors.
 */
package com.dortedex.acs.navigation.accesscontrol

enum class ZoneDoorType {
    PERIMETER,
    INSIDE,
}
