/*
 * Supplies the access control screen with a fixed set of zones and receives the actions the screen
 * reports. zones is a cold flow that emits one list of three zones and then completes, so every
 * collector gets the same data and nothing updates afterwards. Actions are only logged at debug
 * level, and no zone or door state changes.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.lifecycle.ViewModel
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class AccessControlViewModel : ViewModel() {

    /**
     * Each Zone takes its door list as its third positional argument, and each ZoneDoor takes its
     * name as its second. For example, zone2 "Office Area" holds door5 and door6, both INSIDE and
     * in LOCKDOWN. Door ids run from door1 to door10 across all zones, with none repeated.
     */
    val zones: Flow<List<Zone>> = flowOf(
        listOf(
            Zone(
                id = "zone1",
                name = "First floor",
                listOf(
                    ZoneDoor(
                        id = "door1",
                        "Entrance",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.LOCKED
                    ),
                    ZoneDoor(
                        id = "door2",
                        "Side Door",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.UNLOCKED
                    ),
                    ZoneDoor(
                        id = "door3",
                        "Office",
                        type = ZoneDoorType.INSIDE,
                        status = ZoneDoorStatus.UNLOCKED
                    ),
                    ZoneDoor(
                        id = "door4",
                        "Back Door",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.LOCKED
                    )
                )
            ),
            Zone(
                id = "zone2",
                name = "Office Area",
                listOf(
                    ZoneDoor(
                        id = "door5",
                        "Office Door 1",
                        type = ZoneDoorType.INSIDE,
                        status = ZoneDoorStatus.LOCKDOWN
                    ),
                    ZoneDoor(
                        id = "door6",
                        "Office Door 2",
                        type = ZoneDoorType.INSIDE,
                        status = ZoneDoorStatus.LOCKDOWN
                    )
                )
            ),
            Zone(
                id = "zone3",
                name = "Parking Garage",
                listOf(
                    ZoneDoor(
                        id = "door7",
                        "Gate A",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.LOCKDOWN
                    ),
                    ZoneDoor(
                        id = "door8",
                        "Gate B",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.LOCKDOWN
                    ),
                    ZoneDoor(
                        id = "door9",
                        "Pedestrian Entry",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.LOCKED
                    ),
                    ZoneDoor(
                        id = "door10",
                        "Emergency Exit",
                        type = ZoneDoorType.PERIMETER,
                        status = ZoneDoorStatus.UNLOCKED
                    )
                )
            )
        )
    )

    /**
     * Reached through the fragment's ZonesView callback; it writes the action's string form to the
     * debug log and returns, leaving zones unchanged.
     */
    fun onZoneAction(action: ZoneAction) {
        AxisLog.d("Received zone action: $action")
    }

}
