/*
 * Tracks the states of a set of door locks in a state flow and sends lock commands to the server.
 * start checks the server API version, fetches states once, then hands further refreshes to a
 * strategy chosen by admin rights. Each refresh cancels the current fetch job before launching a
 * new one. performDoorLockAction relies on start having assigned systemInfo.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.error.AcsRequestCancelledException
import com.dortedex.acs.acsapi.repositories.DoorLockAcsApiRepository
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.door.DoorLockState
import com.dortedex.lib.data.Version
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Service for controlling door locks.
 */
internal class DoorLockControlService() {
    /**
     * Start fetching door lock states.
     */
    fun start(systemInfo: SystemInfo, isAdmin: Boolean, doorLockIds: Set<String>) {
        // Older servers get no fetch and no strategy, so the flow stays empty.
        if (!checkApiVersion(systemInfo)) {
            return
        }

        if (doorLockIds.isEmpty()) {
            AxisLog.d("No door locks available for state updates")
            return
        }

        AxisLog.d("Starting door lock state updates")
        this.doorLockIds = doorLockIds
        this.systemInfo = systemInfo

        // The handler runs when this first job ends, even if it was cancelled. Admins then get
        // event subscriptions and others get polling, and both refresh through
        // updateDoorLockStates.
        val job = scope.launch { updateDoorLockStates() }
        job.invokeOnCompletion {
            doorLockUpdateStrategy =
                (if (isAdmin) EventSubscriptionUpdateStrategy(systemInfo, { updateDoorLockStates() }) else PollingUpdateStrategy(
                    { updateDoorLockStates() }
                )).also { it.startUpdates() }
        }
        updateJob = job
    }

    val doorLockStates = MutableStateFlow<Map<String, DoorLockState>>(emptyMap())

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, so later launches still run.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var updateJob: Job? = null
    private var doorLockIds: Set<String> = emptySet()

    private lateinit var systemInfo: SystemInfo
    private var doorLockUpdateStrategy: DoorLockUpdateStrategy? = null

    /**
     * Built on first use from systemInfo, so start must have assigned systemInfo before this is
     * read.
     */
    private val doorLockApiRepository by lazy {
        AcsApiServiceImpl.getService(
            this.systemInfo,
            this.systemInfo.fingerprint,
            null
        ).let { AcsApiDataSource(it).let { DoorLockAcsApiRepository(it, scope) } }
    }

    /**
     * Stop fetching door lock states.
     */
    fun stop() {
        AxisLog.d("Stopping door lock state updates")

        // The scope is not cancelled, so start can launch work again later.
        doorLockUpdateStrategy?.stopUpdates()
        updateJob?.cancel()
    }

    /**
     * Perform lock action on door lock
     * @param doorLockId id of the door lock
     * @param action action to perform on the door lock
     */
    suspend fun performDoorLockAction(doorLockId: String, action: DoorLockAction) {
        AxisLog.d("Performing door lock action: $action on door lock: $doorLockId")

        // Reading systemInfo here throws if start never assigned it.
        if (!checkApiVersion(this.systemInfo)) {
            return
        }

        doorLockApiRepository.performDoorLockAction(doorLockId, action)
        // Only reached when the command call returns without throwing.
        doorLockUpdateStrategy?.onUserUpdateState()
    }

    private fun updateDoorLockStates() {
        // Cancel any previous job as the updateDoorLockStates() function can be called several times to abort existing work
        // with cancellation exceptions, it's neither a warning nor an error condition.
        updateJob?.cancel()
        updateJob = scope.launch {
            try {
                AxisLog.d("Updating door lock states")
                doorLockStates.value = doorLockApiRepository.getDoorLockStates(doorLockIds)
            } catch (e: AcsRequestCancelledException) {
                AxisLog.d("Door lock states update cancelled")
            } catch (e: Exception) {
                AxisLog.e("Failed to update door lock states: $e")
                // Any other failure marks every tracked id as Error, so ids {a, b} become
                // {a=Error, b=Error}.
                doorLockStates.value =
                    doorLockIds.associateWith { DoorLockState.Error }
            }
        }
    }

    companion object {
        private val DOOR_LOCK_CONTROL_REQUIRE_API = Version(2, 38)

        /**
         * Returns true for API 2.38 or newer; for example, 2.37 logs the requirement and returns
         * false.
         */
        fun checkApiVersion(systemInfo: SystemInfo): Boolean {
            if (!systemInfo.apiVersion.isGreaterThanOrEqual(DOOR_LOCK_CONTROL_REQUIRE_API)) {
                AxisLog.d("Door lock control not available for server ${systemInfo.apiVersion}, need $DOOR_LOCK_CONTROL_REQUIRE_API")
                return false
            }
            return true
        }
    }
}
