/*
 * Wraps an ExecutorService so that shutdown, execute and submit do nothing once it is shut down.
 */
package com.dortedex.lib.timeline

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class SafeExecutorService(val executorService: ExecutorService) {

    private val isShutdown get() = executorService.isShutdown

    fun shutdown() {
        if (!isShutdown) executorService.shutdown()
    }

    fun execute(runnable: Runnable) {
        if (!isShutdown) executorService.execute(runnable)
    }
    /**
     * A null result means the runnable was not handed to the executor.
     */
    fun submit(runnable: Runnable): Future<*>? {
        return if (!isShutdown) executorService.submit(runnable) else null
    }
}
