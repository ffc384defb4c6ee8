/*
 * Runs a one-shot, resettable timer: after start, the runnable fires once unless reset or stop is
 * called within delayMillis. The state moves only CREATED to STARTED to STOPPED, so an instance
 * can never be started again after it stops or fires. All instances share one coroutine scope on
 * the default dispatcher. Every state change, and the firing check itself, happens under the same
 * lock, so a stop that takes the lock before the timer fires keeps the runnable from running.
 */
package com.dortedex.lib.streaming.internal

import com.dortedex.lib.log.AxisLog

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Simple timeout utility implementation run in coroutines. Create and start a timeout and
 * reset it before it times out to delay the execution of the runnable.
 */
class TimeoutTask(private var name: String, private val runnable: Runnable,
                  private val delayMillis: Int) {
    /**
     * STOPPED is terminal: start only accepts CREATED, and stop and reset only accept STARTED.
     */
    private enum class TimeoutState {
        CREATED,
        STARTED,
        STOPPED
    }

    /**
     * Holds the single pending coroutine while STARTED; reset replaces it and stop clears it.
     */
    private var delayJob: Job? = null
    private var timeoutState: TimeoutState = TimeoutState.CREATED
    private val lock = Object()

    /**
     * Starts the timeout.
     */
    fun start() {
        synchronized(lock) {
            // A second start call, or a start after stop or after firing, is logged and ignored.
            if (timeoutState == TimeoutState.CREATED) {
                AxisLog.d(TAG, "Starting timeouttask name=" + name)
                timeoutState = TimeoutState.STARTED
                scheduleTimeout()
            } else {
                AxisLog.e(TAG, "Trying to start a timeout that's not in CREATED state. name=$name")
            }
        }
    }

    /**
     * Stops the timeout.
     */
    fun stop() {
        synchronized(lock) {
            if (timeoutState == TimeoutState.STARTED) {
                AxisLog.d(TAG, "Stopping timeouttask name=" + name)
                delayJob?.cancel()
                delayJob = null
                timeoutState = TimeoutState.STOPPED
            } else {
                AxisLog.w(TAG, "Trying to stop a timeout that is not in STARTED state. name=$name")
            }
        }
    }

    /**
     * Resets and restarts the timeout with the defined delay.
     */
    fun reset() {
        synchronized(lock) {
            if (timeoutState == TimeoutState.STARTED) {
                AxisLog.v(TAG, "Reset timeouttask name=" + name)
                // Cancelling the old job first keeps only one pending coroutine, so each reset
                // pushes the deadline a full delayMillis past the time of the call.
                delayJob?.cancel()
                scheduleTimeout()
            } else {
                AxisLog.e(TAG, "Trying to reset a timeout that is not in STARTED state. name=" + name)
                AxisLog.logStackTrace()
            }
        }
    }

    /**
     * Sets the name of the timeout task to be used in log messages.
     */
    fun setName(name: String) {
        this.name = name
    }

    /**
     * Used to schedule the timeout using a coroutine.
     * Starts a new coroutine that sleeps for the defined delay before executing the runnable.
     */
    private fun scheduleTimeout() {
        // Start a new coroutine that sleeps for the delayMillis
        delayJob = scope.launch {
            // Cancelling the job makes delay throw CancellationException, which the catch below
            // swallows without logging.
            try {
                delay(delayMillis.toLong())
                // After delay, ensure we are still in STARTED state
                synchronized(lock) {
                    // Re-checking the state under the lock means a timer that stop has already
                    // cancelled does nothing, even if its delay had finished.
                    if (timeoutState == TimeoutState.STARTED && isActive) {
                        AxisLog.e(TAG, "Timeout triggered. name=" + name)
                        timeoutState = TimeoutState.STOPPED
                        // The runnable runs while the lock is still held, after the state is
                        // already STOPPED, so start, stop and reset calls made from inside it only
                        // log.
                        runnable.run()
                    }
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    AxisLog.exception(e)
                }
            }
        }
    }

    companion object {
        private val TAG: String = TimeoutTask::class.simpleName ?: "TimeoutTask"
        /**
         * This scope is shared by every TimeoutTask and is never cancelled, so a pending timer
         * ends only through stop, reset or firing.
         */
        private val scope = CoroutineScope(Dispatchers.Default)
    }
}
