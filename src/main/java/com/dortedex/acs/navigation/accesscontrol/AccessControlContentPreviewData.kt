package com.dortedex.acs.navigation.accesscontrol

/**
 * Zones for the Compose previews of the zones list: a default zone, a zone in full lockdown, one
 * in partial lockdown and one with no doors.
 */
internal object AccessControlContentPreviewData {
    val zones = listOf(
        Zone(
            id = "zone1", name = "Main Building",
            doors = listOf(
                ZoneDoor("door1", "Main Entrance", ZoneDoorType.PERIMETER, ZoneDoorStatus.LOCKED),
                ZoneDoor("door2", "Office", ZoneDoorType.INSIDE, ZoneDoorStatus.UNLOCKED),
            )
        ),
        Zone(
            id = "zone2", name = "Office Area",
            doors = listOf(
                ZoneDoor("door3", "Office Door 1", ZoneDoorType.INSIDE, ZoneDoorStatus.LOCKDOWN),
                ZoneDoor("door4", "Office Door 2", ZoneDoorType.INSIDE, ZoneDoorStatus.LOCKDOWN),
            )
        ),
        Zone(
            id = "zone3", name = "Parking Garage",
            doors = listOf(
                ZoneDoor("door5", "Gate A", ZoneDoorType.PERIMETER, ZoneDoorStatus.LOCKDOWN),
                ZoneDoor("door6", "Emergency Exit", ZoneDoorType.PERIMETER, ZoneDoorStatus.UNLOCKED),
            )
        ),
        Zone(id = "zone4", name = "Storage", doors = emptyList()),
    )
}
