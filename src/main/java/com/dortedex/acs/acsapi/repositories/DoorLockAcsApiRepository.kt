/*
 * Routes door lock reads and actions from AcsApiDataSource through the base repository's call
 * wrapper. It fetches many lock states concurrently and maps each one to a DoorLockState keyed by
 * door id.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.navigation.views.splitview.secureentry.DoorLockAction
import com.dortedex.acs.acsapi.model.secureentry.DoorLockStateModel
import com.dortedex.lib.multiview.door.DoorLockState
import com.dortedex.lib.multiview.door.DoorLockStatus
import com.dortedex.lib.multiview.door.DoorLockStatusReason

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Repository for managing door lock devices.
 */
class DoorLockAcsApiRepository(
    private val acsApiDataSource: AcsApiDataSource,
    externalScope: CoroutineScope,
) : AcsApiRepository(externalScope) {

    internal suspend fun getDoorLockStates(doorLockIds: Set<String>): Map<String, DoorLockState> = call {
        // coroutineScope binds every async fetch to this call, so one failed fetch cancels the
        // rest and its exception propagates out of call.
        coroutineScope {
            // Fetch all door states concurrently, then collect them in order
            val doorStateTasks = doorLockIds.map { doorId ->
                async {
                    doorId to acsApiDataSource.getDoorLockState(doorId).payload.toDoorLockState()
                }
            }
            // Keys are unique because the ids come from a Set. An empty set launches nothing and
            // returns an empty map.
            doorStateTasks.associate { it.await() }
        }
    }

    suspend fun performDoorLockAction(doorId: String, action: DoorLockAction) {
        call {
            acsApiDataSource.performDoorLockAction(doorId, action)
        }
    }
}

/**
 * Turns a door lock state payload into a DoorLockState in two steps: it first picks a lock status,
 * then a status reason. It returns State only when both values are recognised, and Error
 * otherwise.
 */
private fun DoorLockStateModel.Payload.toDoorLockState(): DoorLockState {
    return when {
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
}
