package com.dortedex.lib.doorstation

/** How far a DoorStationResource has come in loading what the call screen shows. */
sealed class DoorStationResourceState

object Loading : DoorStationResourceState()

object Loaded : DoorStationResourceState()

class Failed(val exception: Exception) : DoorStationResourceState()
