/*
 * Drives door lock refreshes from a timer: startUpdates runs onUpdate on the Timer's thread every
 * three seconds, and stopUpdates cancels it. User requests call onUpdate on the caller's thread,
 * so onUpdate can run on two threads.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import com.dortedex.lib.log.AxisLog
import java.util.Timer
import java.util.TimerTask

/**
 * Polls the door lock state at [POLLING_PERIOD_MS] intervals, and dispatches update notifications.
 * Will not propagate any errors in communication on its own.
 *
 * @param onUpdate Will be called at every polling interval, and when the user requests an update.
 *
 * @see DoorLockUpdateStrategy
 */
internal class PollingUpdateStrategy(onUpdate: () -> Unit) : DoorLockUpdateStrategy(onUpdate) {
    private var updateTimer: Timer? = null

    override fun startUpdates() {
        AxisLog.d("Starting door lock state polling for operator/viewer")
        // Timer(false) makes a non-daemon thread, which keeps the JVM running until it is
        // cancelled.
        updateTimer = Timer(false).apply {
            // Delay 0 runs the first update at once. Later runs are due at 3000, 6000 ms and so
            // on, measured from the start.
            scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        onUpdate()
                    }
                },
                0,
                POLLING_PERIOD_MS
            )
        }
    }

    override fun stopUpdates() {
        AxisLog.d("Stopping door lock state polling for operator/viewer")
        updateTimer?.cancel()
    }

    override fun onUserUpdateState() {
        onUpdate()
    }

    companion object {
        private const val POLLING_PERIOD_MS = 3000L
    }
}
