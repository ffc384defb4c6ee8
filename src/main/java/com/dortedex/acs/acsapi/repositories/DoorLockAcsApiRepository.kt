/*
 * Routes door lock reads and actions from AcsApiDataSource through the base repository's call
 * wrapper. It fetches many lock states concurrently and maps each one to a DoorLockState keyed by
 * door id.
 */
package com.dortedex.acs.acsapi.repositories

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.navigation.views.splitview.secureentry.DoorLockAction
import com.dortedex.lib.multiview.door.DoorLockState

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

    suspend fun getDoorLockStates(doorLockIds: Set<String>): Map<String, DoorLockState> = call {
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
