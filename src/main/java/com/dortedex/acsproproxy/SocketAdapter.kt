/*
 * Bridges one local TCP socket and a WebRTC data channel in both directions for a single request.
 * Socket input is forwarded to the channel once it opens. Binary channel messages are queued in a
 * buffer that a separate coroutine drains to the socket output stream, woken by a write counter.
 * Buffer size drives flow control: Pause is sent above a high mark, Play below a low mark, and
 * past a 10 MB ceiling everything closes. start launches the loops, and cleanUp tears down
 * channel, socket and both scopes.
 */
package com.dortedex.acsproproxy

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.BufferContent
import com.dortedex.webrtc.DataChannel
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.MutableStateFlow
import okio.internal.commonToUtf8String

class SocketAdapter(
    private val dataChannel: DataChannel,
    private val socket: Socket,
    private val inputStream: InputStream,
    private val onClosingDataChannel: (requestId: Long) -> Unit,
    private val requestId: Long
) {
    /**
     * The context lives in the companion object, so request senders from all adapters share one
     * dispatcher capped at 32 parallel threads.
     */
    private val requestSenderScope = CoroutineScope(SupervisorJob() + requestSenderContext)
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val outputStream = socket.getOutputStream()
    private val dataBuffer = DataBuffer()

    /**
     * Every buffered message increments this and publishes it to wroteToBuffer. A StateFlow drops
     * equal values, so a rising count makes each put wake the consumer, though several puts may
     * merge into one wake-up.
     */
    private var writeCounter = 0L
    private val wroteToBuffer = MutableStateFlow(writeCounter)
    /**
     * Starts at Play, the same as lastControlCommand, so the initial value is filtered out and
     * nothing is sent until a Pause is requested.
     */
    private val sendControlCommand = MutableStateFlow<FlowControlCommand>(FlowControlCommand.Play)
    private var lastControlCommand: FlowControlCommand = FlowControlCommand.Play

    /**
     * The request sender is not started here; collectStatus starts it when the channel reports
     * OPEN.
     */
    fun start() {
        ioScope.launch {
            collectStatus()
        }
        ioScope.launch {
            collectReceivedData()
        }
        ioScope.launch {
            startCommandSender()
        }
        ioScope.launch {
            startDataBufferConsumer()
        }
    }

    private suspend fun collectStatus() {
        dataChannel.status.collect {
            AxisLog.d(TAG, "Data channel status: $it, requestId $requestId")
            when (it) {
                DataChannel.Status.OPEN -> {
                    // Runs on the limited-parallelism scope so its blocking socket reads share the
                    // 32-thread cap.
                    requestSenderScope.launch {
                        startRequestSender()
                    }
                }
                DataChannel.Status.CLOSED -> {
                    cleanUp()
                }
                else -> Unit
            }
        }
    }

    private suspend fun collectReceivedData() {
        dataChannel.receivedData.collect {
            if (it.isBinary.not()) {
                AxisLog.d(TAG, "Received non-binary data: ${it.byteArray.commonToUtf8String()}, requestId $requestId")
                return@collect
            }
            // The check runs before adding, so the buffer can pass 10 MB by at most one message
            // before teardown.
            if (dataBuffer.dataSize > DATA_BUFFER_OVERFLOW) {
                AxisLog.w(TAG, "Data buffer has reached max size, has ${dataBuffer.dataSize} bytes in ${dataBuffer.size} items, cleaning up, requestId $requestId")
                cleanUp()
                return@collect
            }

            // Example: with 600 KiB buffered, 614400 exceeds 524288, so Pause is emitted before
            // this message is queued.
            handleIfPauseIsNeeded()

            try {
                dataBuffer.put(it)
                AxisLog.v(TAG, "Put into buffer (contains: ${dataBuffer.dataSize} bytes in ${dataBuffer.size} items), requestId $requestId")
                wroteToBuffer.value = ++writeCounter
            } catch (exception: IOException) {
            } catch (exception: Exception) {
                AxisLog.w(TAG, "Error when writing to socket, requestId $requestId", exception)
            }
        }
    }

    private suspend fun startDataBufferConsumer() {
        wroteToBuffer.collect {
            if (socket.isClosed) {
                AxisLog.v(TAG, "Socket is closed, cleaning up, requestId $requestId")
                cleanUp()
                return@collect
            }

            try {
                // Empties the whole buffer rather than one item per counter value, because
                // conflated emissions may stand for several puts.
                while (dataBuffer.size > 0) {
                    val bufferContent = dataBuffer.take()
                    AxisLog.v(TAG, "Took from buffer (remaining: ${dataBuffer.dataSize} bytes in ${dataBuffer.size} items), requestId $requestId")

                    val byteBuffer = bufferContent.byteArray
                    outputStream.write(byteBuffer)

                    // Example: once the buffer falls to 20 KiB, below 32768 bytes, Play is
                    // emitted. Between 32 KiB and 512 KiB neither command fires, which gives
                    // hysteresis.
                    handleIfResumeIsNeeded()
                    yield()
                }
            } catch (exception: IOException) {
            } catch (exception: Exception) {
                AxisLog.w(TAG, "Error when writing to socket, requestId $requestId", exception)
            }
        }
    }

    private suspend fun startCommandSender() {
        sendControlCommand.collect {
            // Each Pause or Play goes over the channel only once per change of state.
            if (it == lastControlCommand) {
                return@collect
            }
            lastControlCommand = it

            AxisLog.d(TAG, "Sending command $it, requestId $requestId")
            dataChannel.send(it.tunnelCommand.bufferContent, it.tunnelCommand.size)
        }
    }

    private fun handleIfPauseIsNeeded() {
        if (dataBuffer.dataSize > DATA_BUFFER_PAUSE_LIMIT) {
            runBlocking {
                sendControlCommand.emit(FlowControlCommand.Pause)
            }
        }
    }

    private suspend fun handleIfResumeIsNeeded() {
        if (dataBuffer.dataSize < DATA_BUFFER_RESUME_LIMIT) {
            sendControlCommand.emit(FlowControlCommand.Play)
        }
    }

    private suspend fun startRequestSender() {
        val byteBuffer = ByteArray(1024)
        var bytesRead: Int

        try {
            // Only bytesRead bytes of the reused 1024-byte array are sent, and a read of -1 ends
            // the loop at end of input.
            while (inputStream.read(byteBuffer).also { bytesRead = it } != -1) {
                AxisLog.v(TAG, "Sending to data channel. byteBuffer length: ${byteBuffer.contentToString().length}, requestId $requestId")
                dataChannel.send(BufferContent(byteBuffer,true), bytesRead)
                yield()
            }
        } catch (exception: IOException) {
        } catch (exception: Exception) {
            AxisLog.w(TAG, "Error when reading from socket, requestId $requestId", exception)
        } finally {
            AxisLog.d(TAG, "Closing dataChannel, requestId $requestId")
            cleanUp()
            onClosingDataChannel(requestId)
        }
    }

    /**
     * Can be reached from several loops. Cancelling a scope does not stop the non-suspending calls
     * that follow in the caller, so socket.close still runs.
     */
    private suspend fun cleanUp() {
        AxisLog.d(TAG, "Closing data channel and socket, cancelling scope, requestId $requestId")
        dataChannel.close()
        ioScope.cancel()
        requestSenderScope.cancel()
        try {
            socket.close()
        } catch (exception: IOException) {
            AxisLog.w(TAG, "Error when closing socket, requestId $requestId", exception)
        }
    }

    /**
     * toString returns the class name so logs read Pause or Play.
     */
    sealed class FlowControlCommand(val tunnelCommand: TcpTunnelCommand) {
        override fun toString(): String {
            return javaClass.simpleName
        }

        object Pause : FlowControlCommand(TcpTunnelCommand.Pause)
        object Play : FlowControlCommand(TcpTunnelCommand.Play)
    }

    companion object {
        private const val TAG = "WebRTC - SocketAdapter"
        private const val MAX_SEND_REQUESTS_COUNT = 32

        /**
         * 10485760 bytes; the pause and resume limits below are 524288 and 32768 bytes.
         */
        private const val DATA_BUFFER_OVERFLOW = 10L * 1024 * 1024 // 10MB
        private const val DATA_BUFFER_PAUSE_LIMIT = 512 * 1024L
        private const val DATA_BUFFER_RESUME_LIMIT = 32 * 1024L

        private val requestSenderContext = Dispatchers.IO.limitedParallelism(MAX_SEND_REQUESTS_COUNT)
    }
}
