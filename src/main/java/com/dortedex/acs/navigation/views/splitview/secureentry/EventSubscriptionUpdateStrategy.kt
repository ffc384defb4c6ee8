/*
 * Subscribes to door lock change events for one system and turns each received batch into a bare
 * onUpdate call, while connection failures are only logged. startUpdates builds a new subscription
 * model, keeps it and starts its polling. stopUpdates stops whichever model was stored last.
 * User-requested refreshes do nothing, because updates come only from events.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog

/**
 * Listens to events from the SecureEntry API, and dispatches update notifications. Will not
 * propagate any errors in communication on its own.
 *
 * @param systemInfo The system to communicate with.
 * @param onUpdate Will be called when the door lock state has updated.
 *
 * @see DoorLockUpdateStrategy
 */
internal class EventSubscriptionUpdateStrategy(
    private val systemInfo: SystemInfo,
    onUpdate: () -> Unit,
) : DoorLockUpdateStrategy(onUpdate) {
    /**
     * Stays null until startUpdates runs, so calling stopUpdates first does nothing because of the
     * safe call.
     */
    private var doorLockEventSubscriptionModel: EventSubscriptionModel? = null

    private val changeListener: EventSubscriptionModel.ChangeEventsListener =
        object : EventSubscriptionModel.ChangeEventsListener {
            override fun changeEventsReceived(events: List<Event>, system: SystemInfo) {
                // Only signals that something changed: the events and system are not passed on.
                onUpdate()
            }

            override fun changeEventsConnectionFailed(system: SystemInfo) {
                AxisLog.e("Failed to connect to events, ignoring")
            }
        }

    override fun startUpdates() {
        AxisLog.d("Starting door lock event subscription for admin")

        EventSubscriptionModel(
            systemInfo,
            changeListener
        ).also {
            // Stored before polling starts so that stopUpdates can reach this model.
            doorLockEventSubscriptionModel = it
            it.initiateEventSubscriptionPolling(null)
        }
    }

    override fun stopUpdates() {
        AxisLog.d("Stopping door lock event subscription for admin")
        doorLockEventSubscriptionModel?.stopEventSubscriptionPolling()
    }

    override fun onUserUpdateState() = Unit
}
