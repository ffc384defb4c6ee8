/*
 * Turns a door lock state payload into a DoorLockState in two steps: it first picks a lock status,
 * then a status reason. It returns State only when both values are recognised, and Error
 * otherwise.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.model.secureentry.DoorLockStateModel
import com.dortedex.lib.multiview.door.DoorLockState
import com.dortedex.lib.multiview.door.DoorLockStatus
import com.dortedex.lib.multiview.door.DoorLockStatusReason

private fun DoorLockStateModel.Payload.toDoorLockState(): DoorLockState =
    when {
        // Blocking is checked before mode, so a blocked door reports LOCKDOWN whatever its mode.
        state.doorBlockedModelState == "isBlocked" -> {
            DoorLockStatus.LOCKDOWN
        }

        state.modeModelState == "isAccessed" -> {
            DoorLockStatus.ACCESS
        }

        state.modeModelState == "isUnlocked" -> {
            DoorLockStatus.UNLOCKED
        }

        state.modeModelState == "isLocked" -> {
            DoorLockStatus.LOCKED
        }

        else -> {
            // This return leaves the whole function, so an unknown mode gives Error without the
            // reason being read.
            return DoorLockState.Error
        }
    }.let { doorLockStatus ->
        when (state.modeReason) {
            "access" -> {
                DoorLockStatusReason.ACCESS
            }

            "schedule" -> {
                DoorLockStatusReason.SCHEDULE
            }

            "temporaryOverride", "manualOverride" -> {
                DoorLockStatusReason.OVERRIDE
            }

            "default" -> {
                // The default reason maps to SCHEDULE, the same as schedule.
                DoorLockStatusReason.SCHEDULE
            }

            "emergency" -> {
                DoorLockStatusReason.EMERGENCY
            }

            else -> {
                // An unknown reason also gives Error, even when the status was recognised.
                return DoorLockState.Error
            }
        }.let { doorLockStatusReason ->
            DoorLockState.State(doorLockStatus, doorLockStatusReason)
        }
    }
