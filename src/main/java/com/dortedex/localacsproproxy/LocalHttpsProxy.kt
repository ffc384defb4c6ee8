/*
 * Binds a server socket to the loopback address on a port the OS picks, stores that port in the
 * shared companion field, and accepts client connections in a loop on the IO dispatcher. Each
 * accepted socket gets a sequential request ID and its own SupervisorJob, which is a child of the
 * loop's job and is recorded in a concurrent map. A coroutine under that job passes the connection
 * to the ProxyRequestHandler. Each job removes its own map entry when it completes. Cancelling a
 * job, either one request at a time or all of them from stop, ends that request's coroutines.
 * Closing the socket in stop is what ends a blocked accept and so ends the loop.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import com.dortedex.localauthenticator.LocalAuthenticator
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.use
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalHttpsProxy(
    private val localAuthenticator: LocalAuthenticator,
) {
    companion object {
        private const val SOCKET_BUFFER_SIZE = 1024 * 32
        /**
         * Written each time an instance creates its socket, so it holds the port of the most
         * recently built proxy.
         */
        var port = 0
        const val PROXY_HOST = "127.0.0.1"
        private val PROXY_HOST_ADDRESS = byteArrayOf(127, 0, 0, 1)
    }

    private val proxySocket =
        ServerSocket(0, 0, InetAddress.getByAddress(PROXY_HOST_ADDRESS)).also {
            port = it.localPort
            AxisLog.v("Created proxy socket on port $port")
        }

    internal val requestHandler =
        ProxyRequestHandler(
            localAuthenticator,
            TargetUrlBuilder(),
            SecureHttpClient(),
            StreamingResponseHandler(),
            ProxyErrorHandler()
        )

    private var requestCounter: Long = 0

    // mapping between a request ID and its corresponding coroutine job. Concurrent hashmap
    // to ensure thread safety since accesses should come from multiple coroutines that
    // could be running on different threads.
    private val requestJobs = ConcurrentHashMap<Long, Job>() // requestId to job

    /**
     * Suspends for as long as the listener runs; use closes the server socket on every exit path.
     * Because accept blocks, the isActive check only runs between connections.
     */
    suspend fun start() =
        withContext(Dispatchers.IO) {
            proxySocket.use { serverSocket ->
                AxisLog.d("Starting to listen for incoming requests from the client")
                while (isActive) {
                    val socket =
                        try {
                            serverSocket.accept()
                        } catch (e: IOException) {
                            AxisLog.i(
                                "Error accepting socket (if the proxy was intentionally stopped, this is expected): ${e.message}"
                            )

                            // An accept failure, typically caused by stop closing the socket, is
                            // the normal way out of the loop.
                            break
                        }
                    socket.keepAlive = true
                    socket.sendBufferSize = SOCKET_BUFFER_SIZE
                    socket.receiveBufferSize = SOCKET_BUFFER_SIZE

                    // IDs count up from 0 per connection, so the first client gets 0 and the
                    // second gets 1.
                    val requestId = requestCounter++

                    val parentJob = coroutineContext[Job]
                    // A supervisor parented to the loop's job means cancelling start cancels every
                    // request, while a failing request does not cancel the listener or its
                    // siblings.
                    val supervisorJob = SupervisorJob(parentJob)
                    // Registered before launching so that the exception handler and
                    // launchRequest's finally block can find the job by ID.
                    addJob(requestId, supervisorJob)
                    // The client socket is closed once the request's job completes, even if its
                    // coroutine never reached the use block.
                    supervisorJob.invokeOnCompletion { socket.close() }

                    try {
                        // Receives uncaught exceptions from the launched coroutine, which is a
                        // root under the supervisor, and cancels that request's job so it leaves
                        // the map.
                        val exceptionHandler =
                            CoroutineExceptionHandler { _, throwable ->
                                AxisLog.e("Error launching job, requestId $requestId", throwable)
                                cancelJob(requestId)
                            }

                        val jobWithContext = supervisorJob + exceptionHandler

                        launch(jobWithContext) {
                            AxisLog.v("Proxy socket accepted, requestId $requestId")
                            launchRequest(socket, requestId)
                        }
                    } catch (e: Exception) {
                        AxisLog.e("Failed to launch coroutine for requestId $requestId", e)
                        cancelJob(requestId)
                    }
                }
                AxisLog.v("Stopped listening to incoming requests from the client")
            }
        }

    /**
     * Closing the socket first unblocks accept in start, then any in-flight requests are
     * cancelled, then the handler caches are cleared.
     */
    fun stop() {
        AxisLog.v("Stopping proxy")
        proxySocket.close()
        cancelAllJobs()
        requestHandler.clearCaches()
    }

    // launch a new request, this function will be called when the proxy socket accepts a new
    // socket.
    internal suspend fun launchRequest(
        socket: Socket,
        requestId: Long,
    ) {
        AxisLog.v("Request requestId $requestId")
        withContext(Dispatchers.IO) {
            try {
                // use closes the client socket after handling, whether it returns or throws.
                socket.use { requestHandler.handleRequest(it, requestId) }
            } catch (e: Exception) {
                AxisLog.e("Error in launchRequest, requestId $requestId", e)
                return@withContext
            } finally {
                // An explicitly created SupervisorJob stays active after its children finish, so
                // cancelling it here is what completes it and removes it from requestJobs.
                cancelJob(requestId)
            }
        }
    }

    private fun addJob(
        requestId: Long,
        job: Job,
    ) {
        requestJobs[requestId] = job
        // Runs once per job on completion, whatever the outcome; the logged count is taken after
        // this job's removal.
        job.invokeOnCompletion { throwable ->
            requestJobs.remove(requestId)
            // On the JVM, coroutine cancellation uses java.util.concurrent.CancellationException,
            // so this branch matches jobs ended by cancelJob or cancelAllJobs.
            when (throwable) {
                null -> {
                    AxisLog.v(
                        "Job $requestId completed successfully, remaining jobs: ${requestJobs.size}"
                    )
                }

                is CancellationException -> {
                    AxisLog.v(
                        "Job $requestId was cancelled, remaining jobs: ${requestJobs.size}"
                    )
                }

                else -> {
                    AxisLog.e(
                        "Job $requestId failed, remaining jobs: ${requestJobs.size}",
                        throwable
                    )
                }
            }
        }
    }

    /**
     * Does nothing for an unknown or already removed ID; children are cancelled before the job
     * itself.
     */
    internal fun cancelJob(requestId: Long) {
        if (requestJobs.containsKey(requestId)) {
            requestJobs[requestId]?.let {
                it.cancelChildren()
                it.cancel()
            }
        }
    }

    private fun cancelAllJobs() {
        // Read before cancelling, because completion handlers remove entries while the loop runs.
        val count = requestJobs.size
        // ConcurrentHashMap iteration is weakly consistent, so removals during the loop do not
        // throw.
        requestJobs.values.forEach { job ->
            job.cancelChildren()
            job.cancel()
        }
        AxisLog.v("Cancelled $count jobs")
    }
}
