package com.dortedex.acsproproxy

import android.content.Context
import android.net.Uri
import com.dortedex.acsproproxy.extensions.closeSilently
import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.Authenticator
import com.dortedex.webrtc.Connection
import com.dortedex.webrtc.ConnectionManager
import com.dortedex.webrtc.DataChannel
import com.dortedex.webrtc.WebRtcConnectionManager
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WebRtcProxy internal constructor(
    authenticator: Authenticator,
    signalingBaseUrl: String,
    context: Context,
) {
    /**
     * Uses the default settings (no replay, no buffer), so emit suspends until every current
     * collector takes the value, and with no collectors the value is dropped.
     */
    private val _isRelayUsed = MutableSharedFlow<Boolean>()
    val isRelayUsed: SharedFlow<Boolean> = _isRelayUsed.asSharedFlow()

    private val connectionManager: ConnectionManager

    private val proxySocket: ServerSocket

    init {
        // The manager has to be initialized before connect() is called from launchRequest.
        val manager = WebRtcConnectionManager()
        manager.initialize(authenticator, signalingBaseUrl, context)
        connectionManager = manager
        // Port 0 lets the OS choose a free port, and backlog 0 keeps the default queue length.
        // Binding to loopback means only processes on the device can connect. The chosen port goes
        // into the shared companion field `port` so clients can find it.
        proxySocket = ServerSocket(
            0,
            0,
            InetAddress.getByAddress(PROXY_HOST_ADDRESS),
        ).also { port = it.localPort }
        AxisLog.d(TAG, "Created proxy socket on port $port")
    }

    /**
     * The call suspends for as long as the proxy runs and only returns after accept fails, usually
     * because stop() closed the socket. `use` closes the server socket on every exit path.
     */
    suspend fun start() = withContext(Dispatchers.IO) {
        proxySocket.use {
            AxisLog.d(TAG, "Starting to listen for incoming requests from the client")

            while (isActive) {
                val socket = try {
                    // Accept a connection from the client
                    proxySocket.accept()
                } catch (e: IOException) {
                    // This error means we shouldn't wait for incoming connections anymore
                    AxisLog.i(TAG, "Error accepting socket (if the proxy was intentionally stopped, this is expected): ${e.message}")
                    break
                }

                // 131072 bytes is 128 KiB per direction, applied to each accepted client socket
                // before any data moves.
                socket.keepAlive = true
                socket.sendBufferSize = SOCKET_BUFFER_SIZE
                socket.receiveBufferSize = SOCKET_BUFFER_SIZE

                // The id is unique only inside this loop. Closures for this request capture it,
                // and the data channel's originId is built from it.
                val requestId = requestCounter++
                val job = SupervisorJob(parent = coroutineContext[Job])
                addJob(requestId, job)
                // The client socket is closed once the request's job completes, even if its
                // coroutine was cancelled before it reached the socket.
                job.invokeOnCompletion { socket.closeSilently() }

                try {
                    // The handler catches uncaught failures in this request's coroutine, logs
                    // them, and drops the job so it does not stay in requestJobs.
                    launch(job + CoroutineExceptionHandler { _, exception ->
                        AxisLog.e(TAG, "Error launching job, requestId $requestId", exception)
                        socket.closeSilently()
                        cancelJob(requestId)
                    }) {
                        AxisLog.d(TAG, "Proxy socket accepted, requestId $requestId")

                        // Validate the calling socket's request headers
                        val localProxyRequestInformation = validateHeaders(socket, requestId)
                        // By this point validateHeaders has already closed the socket and logged
                        // telemetry, so all that remains is to drop the job.
                        if (localProxyRequestInformation == null) {
                            cancelJob(requestId)
                            return@launch
                        }

                        val destination = Connection.Destination(
                            localProxyRequestInformation.organizationId,
                            localProxyRequestInformation.targetId,
                        )

                        // Launch a WebRTC request to open a data channel used for
                        // reading/writing data from/to the proxy socket
                        launchRequest(
                            localProxyRequestInformation.uri,
                            destination,
                            socket,
                            localProxyRequestInformation.inputStream,
                            requestId,
                        )
                    }
                } catch (e: Exception) {
                    // If launch itself throws, the job registered above would otherwise never be
                    // removed.
                    AxisLog.e(TAG, "Failed to launch coroutine for requestId $requestId", e)
                    cancelJob(requestId)
                }
            }

            AxisLog.d(TAG, "Stopped listening to incoming requests from the client")
        }
    }

    fun stop() {
        // Closing the server socket makes the blocking accept() throw IOException, which breaks
        // the loop in start().
        proxySocket.close()
        cancelAllJobs()
        connectionManager.cleanUp()
    }

    /**
     * The server socket stays open, so new clients are still accepted after in-flight requests are
     * torn down.
     */
    fun closeConnections() {
        cancelAllJobs()
        connectionManager.cleanUp()
    }

    private fun validateHeaders(
        socket: Socket,
        requestId: Long,
    ): ProxyQueryReader.ValidatedHeaderInformation? {
        // A parse failure throws IllegalArgumentException and a read failure throws IOException.
        // Either way the socket is closed and null tells the caller to abort. Any other exception
        // type reaches the launch's exception handler.
        return try {
            ProxyQueryReader.validateHeaderInformation(socket.getInputStream())
        } catch (e: IllegalArgumentException) {
            AxisLog.e(TAG, "Failed to validate headers, requestId $requestId", e)
            socket.closeSilently()
            ProxyTelemetryManager.getInstance()
                .logValidateHeadersFailed(e.message ?: "Unknown error")
            null
        } catch (e: IOException) {
            AxisLog.e(TAG, "IO error when validating headers, requestId $requestId", e)
            socket.closeSilently()
            ProxyTelemetryManager.getInstance()
                .logValidateHeadersFailed(e.message ?: "Unknown IO error")
            null
        }
    }

    private suspend fun launchRequest(
        uri: Uri,
        destination: Connection.Destination,
        socket: Socket,
        inputStream: InputStream,
        requestId: Long,
        isRelaunch: Boolean = false,
    ) {
        AxisLog.d(TAG, "Request URI path: ${uri.path}, requestId $requestId")

        val configuration = Connection.Configuration(
            destination = destination,
            connectionType = Connection.ConnectionType.Data(),
        )

        // Connect to the signaling server
        val connection = connectionManager.connect(configuration)

        // The relay flag is sampled once, right after connect, from the statistics value at that
        // moment.
        val isUserViaRelay = connection.statistics.value.isRelay
        _isRelayUsed.emit(isUserViaRelay)

        connectSocketToDataChannel(connection, uri, destination, socket, inputStream, requestId, isRelaunch)
    }

    private suspend fun connectSocketToDataChannel(
        connection: Connection,
        uri: Uri,
        destination: Connection.Destination,
        socket: Socket,
        inputStream: InputStream,
        requestId: Long,
        isRelaunch: Boolean,
    ) {
        AxisLog.d(TAG, "Checking connection state, requestId $requestId")

        // The collector reacts to every state the connection reports and keeps collecting until
        // the request's job is cancelled.
        connection.state.collect { connectionState ->
            AxisLog.d(TAG, "Connection state: $connectionState, requestId $requestId")

            when (connectionState) {
                Connection.State.Connected -> {
                    // When channel creation fails, the code reconnects, waits 2000 ms, and runs
                    // launchRequest again, which nests a new connect and collect inside this
                    // lambda. return@collect only exits the handling of this one emission. If
                    // creation fails again in that relaunch, the request ends: cancelling its job
                    // closes the client socket.
                    val dataChannel =
                        createDataChannel(connection, uri.path.toString(), requestId) ?: run {
                            if (isRelaunch) {
                                cancelJob(requestId)
                                return@collect
                            }
                            // Reconnect if failure to create data channel
                            connection.reconnect()
                            clearDataChannelsForLogging()
                            // Cool down before trying again
                            delay(RELAUNCH_COOLDOWN_MS)
                            launchRequest(uri, destination, socket, inputStream, requestId, isRelaunch = true)
                            return@collect
                        }

                    // The client may have disconnected while the connection and channel were being
                    // set up. In that case the request is abandoned without starting the adapter.
                    if (socket.isClosed) {
                        AxisLog.w(
                            TAG,
                            "Socket was closed before starting socket adapter, requestId $requestId"
                        )
                        cancelJob(requestId)
                        ProxyTelemetryManager.getInstance().logSocketClosedWhenConnecting()
                        return@collect
                    }

                    // Connection is established, start reading/writing to the socket and data channel
                    val socketAdapter = SocketAdapter(dataChannel, socket, inputStream, {
                        logDataChannels()
                        cancelJob(requestId)
                    }, requestId)
                    socketAdapter.start()
                }

                is Connection.State.Error -> {
                    AxisLog.e(
                        TAG,
                        "Connection error: ${connectionState.error}, requestId $requestId",
                        connectionState.exception
                    )
                    // Socket close is blocking I/O, so it is moved to the IO dispatcher. Any
                    // failure is only logged, so that cancelJob still runs.
                    withContext(Dispatchers.IO) {
                        try {
                            socket.close()
                        } catch (e: Exception) {
                            AxisLog.w(TAG, "Error when closing socket, requestId $requestId", e)
                        }
                    }
                    cancelJob(requestId)
                }

                Connection.State.Connecting -> Unit
            }
        }
    }

    private suspend fun createDataChannel(
        connection: Connection,
        uriPath: String,
        requestId: Long,
    ): DataChannel? {
        AxisLog.d(TAG, "Creating data channel, requestId $requestId")

        val timeBefore = System.currentTimeMillis()

        // The channel's label is the request's URI path, and its protocol string marks it as this
        // proxy's tunnel. A null result means creation failed and makes the caller reconnect.
        val dataChannel = connection.createDataChannel(
            config = DataChannel.Configuration(
                label = uriPath,
                protocol = TUNNEL_PROTOCOL,
            ),
            channelId = requestId.toString(),
        )

        // The duration is wall-clock milliseconds and is used only in the log lines below.
        val timeAfter = System.currentTimeMillis()
        val duration = timeAfter - timeBefore

        if (dataChannel != null) {
            AxisLog.v(TAG, "Created data channel '$uriPath' in $duration ms, requestId $requestId")
            addDataChannelForLogging(dataChannel, requestId)
        } else {
            AxisLog.e(TAG, "Failed to create data channel '$uriPath' in $duration ms, requestId $requestId")
        }

        return dataChannel
    }

    companion object {
        const val PROXY_HOST = "127.0.0.1"

        private const val TAG = "WebRTC - WebRtcProxy"
        private val PROXY_HOST_ADDRESS = byteArrayOf(127, 0, 0, 1)
        private const val SHOULD_LOG_DATA_CHANNELS = false
        private const val RELAUNCH_COOLDOWN_MS = 2000L
        private const val TUNNEL_PROTOCOL = "axis-acs-tcp-tunnel-local-http-proxy"
        private const val SOCKET_BUFFER_SIZE = 131072

        /**
         * The companion state is shared by every WebRtcProxy instance, so ids, jobs and the port
         * are process-wide.
         */
        private var requestCounter = 0L
        private val requestJobs = ConcurrentHashMap<Long, Job>()

        /**
         * The value is written by each instance's init, so it holds the port of the most recently
         * created proxy.
         */
        var port: Int = 0

        private fun addJob(requestId: Long, job: Job) {
            requestJobs[requestId] = job
        }

        /**
         * The map removal makes this idempotent: a second call for the same id, or one for an
         * unknown id, only logs the remaining count.
         */
        private fun cancelJob(requestId: Long) {
            requestJobs.remove(requestId)?.let { job ->
                job.cancelChildren()
                job.cancel()
            }

            AxisLog.v(TAG, "Remaining jobs: ${requestJobs.size}")
        }

        /**
         * Every stored job is cancelled, then the map is emptied, so later cancelJob calls for
         * those ids do nothing.
         */
        private fun cancelAllJobs() {
            requestJobs.values.forEach { job ->
                job.cancelChildren()
                job.cancel()
            }

            requestJobs.clear()
        }

        // Data channel logging -- only used for debugging
        private val dataChannelsMutex = Mutex()
        /**
         * While SHOULD_LOG_DATA_CHANNELS is false, all three helpers below return at once and this
         * map stays empty.
         */
        private var dataChannels = ConcurrentHashMap<Long, DataChannel>()

        private suspend fun addDataChannelForLogging(dataChannel: DataChannel, requestId: Long) {
            if (!SHOULD_LOG_DATA_CHANNELS) return

            dataChannelsMutex.withLock {
                dataChannels[requestId] = dataChannel
            }
        }

        private suspend fun clearDataChannelsForLogging() {
            if (!SHOULD_LOG_DATA_CHANNELS) return

            dataChannelsMutex.withLock {
                // Channels whose status is CLOSED are pruned, so the logged count covers only
                // channels still open or opening.
                dataChannels.values.removeAll { it.status.value == DataChannel.Status.CLOSED }
                AxisLog.v(TAG, "Data channels not closed: ${dataChannels.size}")
            }
        }

        private fun logDataChannels() {
            if (!SHOULD_LOG_DATA_CHANNELS) return

            // Clear closed data channels
            CoroutineScope(Dispatchers.Default).launch {
                dataChannelsMutex.withLock {
                    dataChannels.values.removeAll { it.status.value == DataChannel.Status.CLOSED }
                    AxisLog.v(TAG, "Data channels not closed: ${dataChannels.size}")
                }
            }
        }
    }
}
