/*
 * Runs one request model at a time on a private single-thread dispatcher and drops any call made
 * while a request is still running. An atomic flag guards entry, and the launched coroutine runs
 * the model, passes its status code to the optional listener and then clears the flag. The
 * supervisor job keeps one failed child from cancelling the shared scope.
 */
package com.dortedex.acs.remote

import com.dortedex.lib.log.AxisLog
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

object BackgroundRequestExecutor : CoroutineScope {
    private val job: CompletableJob = SupervisorJob()
    private val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val requestInProgress = AtomicBoolean(false)

    fun executeRequest(
        model: BaseRequestModel,
        backgroundResultListener: BackgroundResultListener?
    ) {
        AxisLog.d("Starting background request")
        // compareAndSet claims the flag atomically, so when two callers race, only one of them
        // launches a request.
        if (!requestInProgress.compareAndSet(false, true)) {
            AxisLog.d("Background request is already in progress, ignore request.")
            return
        }

        launch {
            AxisLog.d("Executing background request")
            requestInProgress.set(true)
            val statusCode = model.execute()
            backgroundResultListener?.onRequestComplete(statusCode)
            // The flag is cleared only after the listener returns, so a new request started from
            // inside onRequestComplete is ignored.
            requestInProgress.set(false)
            AxisLog.d("Background request complete with status code: $statusCode")
        }
    }

    override val coroutineContext: CoroutineContext
        get() = job + singleThreadDispatcher

    interface BackgroundResultListener {
        fun onRequestComplete(statusCode: Int)
    }
}
