/*
 * Supplies a small spacer lambda for lazy lists and preview lambdas that feed hand-built zones
 * into ZonesView and ZoneCard. The sample data covers varied door counts, both door types and the
 * LOCKED, UNLOCKED and LOCKDOWN statuses, plus zero-zone and zero-door cases. Data flows one way,
 * from these literals into the composables. The lockdown callback is an empty lambda, so
 * interacting with a preview changes nothing. Because each lambda is an object property, it is
 * built once and reused on every read.
 */
package com.dortedex.acs.navigation.accesscontrol

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the zones view and its previews. */
internal object ComposableSingletonsZonesViewKt {
  /**
   * The LazyItemScope receiver means this lambda can be passed straight as a lazy-list item's
   * content. It adds a fixed 4 dp vertical gap wherever it is placed.
   */
  internal val SpacerItem: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(4.dp))
  }

  /**
   * There are four zones with 3, 2, 4 and 5 doors. The first mixes PERIMETER and INSIDE doors with
   * one UNLOCKED. The second has only INSIDE doors, all in LOCKDOWN. The third is all PERIMETER
   * with two LOCKDOWN, one LOCKED and one UNLOCKED. The fourth is all PERIMETER with four LOCKED
   * and one UNLOCKED. Door ids d1 to d14 never repeat across these zones.
   */
  internal val ZonesViewPreview: @Composable () -> Unit = {
    val zones =
      listOf(
        Zone(
          id = "zone1",
          name = "First floor",
          doors =
            listOf(
              ZoneDoor(
                id = "d1",
                name = "Main entrance",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d2",
                name = "Side entrance",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.UNLOCKED,
              ),
              ZoneDoor(
                id = "d3",
                name = "Reception",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.LOCKED,
              ),
            ),
        ),
        Zone(
          id = "zone2",
          name = "Office Area",
          doors =
            listOf(
              ZoneDoor(
                id = "d4",
                name = "Open office",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.LOCKDOWN,
              ),
              ZoneDoor(
                id = "d5",
                name = "Meeting room",
                type = ZoneDoorType.INSIDE,
                status = ZoneDoorStatus.LOCKDOWN,
              ),
            ),
        ),
        Zone(
          id = "zone3",
          name = "Server Room",
          doors =
            listOf(
              ZoneDoor(
                id = "d6",
                name = "Main access",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKDOWN,
              ),
              ZoneDoor(
                id = "d7",
                name = "Emergency exit",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKDOWN,
              ),
              ZoneDoor(
                id = "d8",
                name = "Ventilation shaft",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d9",
                name = "Loading dock",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.UNLOCKED,
              ),
            ),
        ),
        Zone(
          id = "zone4",
          name = "Warehouse",
          doors =
            listOf(
              ZoneDoor(
                id = "d10",
                name = "Bay door A",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d11",
                name = "Bay door B",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d12",
                name = "Staff entrance",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.UNLOCKED,
              ),
              ZoneDoor(
                id = "d13",
                name = "Forklift gate",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
              ZoneDoor(
                id = "d14",
                name = "Fire exit",
                type = ZoneDoorType.PERIMETER,
                status = ZoneDoorStatus.LOCKED,
              ),
            ),
        ),
      )

    ZonesView(zones = zones, onLockdownZone = {})
  }

  /**
   * Passing an empty list renders ZonesView with zero zones. No callback can fire here because the
   * lockdown handler is an empty lambda.
   */
  internal val ZonesViewEmptyPreview: @Composable () -> Unit = {
    ZonesView(zones = emptyList(), onLockdownZone = {})
  }

  /**
   * This zone has two PERIMETER doors, one LOCKED and one UNLOCKED, so the card shows a zone with
   * mixed door statuses.
   */
  internal val ZoneCardPreview1: @Composable () -> Unit = {
    ZoneCard(
      Zone(
        id = "z1",
        name = "First floor",
        doors =
          listOf(
            ZoneDoor(
              id = "d1",
              name = "Main entrance",
              type = ZoneDoorType.PERIMETER,
              status = ZoneDoorStatus.LOCKED,
            ),
            ZoneDoor(
              id = "d2",
              name = "Side entrance",
              type = ZoneDoorType.PERIMETER,
              status = ZoneDoorStatus.UNLOCKED,
            ),
          ),
      )
    )
  }

  /**
   * Both doors are INSIDE and in LOCKDOWN. Their ids d1 and d2 repeat those in ZoneCardPreview1,
   * but each preview builds its own separate Zone, so the two never share a list.
   */
  internal val ZoneCardPreview2: @Composable () -> Unit = {
    ZoneCard(
      Zone(
        id = "z2",
        name = "Office Area",
        doors =
          listOf(
            ZoneDoor(
              id = "d1",
              name = "Open office",
              type = ZoneDoorType.INSIDE,
              status = ZoneDoorStatus.LOCKDOWN,
            ),
            ZoneDoor(
              id = "d2",
              name = "Meeting room",
              type = ZoneDoorType.INSIDE,
              status = ZoneDoorStatus.LOCKDOWN,
            ),
          ),
      )
    )
  }

  /**
   * A zone with an empty door list shows how ZoneCard renders when there are zero doors to count
   * or display.
   */
  internal val ZoneCardPreviewEmpty: @Composable () -> Unit = {
    ZoneCard(Zone(id = "z3", name = "Rooftop Terrace", doors = emptyList()))
  }
}
