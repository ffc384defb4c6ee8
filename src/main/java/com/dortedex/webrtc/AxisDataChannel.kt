/*
 * Wraps a native WebRTC data channel, turning its observer callbacks into a status state flow and
 * a shared flow of received buffers, and passing sends through to it. Callbacks leave the WebRTC
 * thread right away: state changes run on ioScope under dataChannelMutex, and messages run on a
 * one-at-a-time scope that emits them. The mutex makes send, close and state handling take turns.
 * When the native state reaches CLOSED, the reference is nulled, unregistered and disposed, and
 * after that send and close do nothing.
 */
package com.dortedex.webrtc

import com.dortedex.lib.log.AxisLog
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Data channel implementation for WebRTC data channels using the WebRTC library.
 * Be careful when changing this code, it is sensitive to threading errors.
 */
class AxisDataChannel(
    config: DataChannel.Configuration,
    dataChannel: org.webrtc.DataChannel,
    private val channelId: String
) : DataChannel {

    override val configuration: DataChannel.Configuration = config

    /**
     * Get the current status of the data channel.
     */
    private val _status =
        MutableStateFlow(dataChannel.state().toStatus())
    /**
     * Starts from the native state at construction; after that only onStateChange updates it.
     */
    override val status = _status.asStateFlow()

    /**
     * Shared flow for received data. This is used to emit data received from the data channel.
     */
    private val _receivedData = MutableSharedFlow<BufferContent>()
    /**
     * Has no replay and no extra buffer, so emit waits for current collectors, and a message that
     * arrives while nothing collects is lost.
     */
    override val receivedData = _receivedData.asSharedFlow()

    /**
     * The WebRTC data channel. This is nullable, as it is set to null when the data
     * channel is closed (to be disposed).
     */
    internal var webRtcDataChannel: org.webrtc.DataChannel? = dataChannel

    /**
     * Mutex to ensure thread safety when accessing the data channel, to avoid concurrent access.
     */
    internal val dataChannelMutex = Mutex()

    /**
     * Indicates if a close of the data channel has been initiated. This is used to avoid multiple
     * close calls.
     */
    internal var closeIsInitiated = false

    /**
     * Coroutine scope for emitting data to the shared flow. This is used to emit data received
     * from the webrtc library, and ensure that only one coroutine emits data at a time.
     */
    private val singleThreadScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Coroutine scope for launching coroutines for inbound WebRTC data channel callbacks. This is
     * used to avoid blocking the WebRTC thread.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Registers the observer once at construction, so no state change or message after this point
     * is missed.
     */
    init {
        setupObserver()
    }

    /**
     * Setup the observer for the data channel. This will emit state changes and received data to
     * the flows until it is disposed.
     */
    private fun setupObserver() {
        AxisLog.d(
            TAG,
            "Setting up observer for data channel, status ${status.value}, channelId $channelId"
        )
        // At construction this reference is always the constructor's channel, so the observer is
        // always registered here.
        webRtcDataChannel?.registerObserver(
            object : org.webrtc.DataChannel.Observer {
                override fun onStateChange() {
                    // Runs on an IO coroutine so the callback returns to WebRTC at once and never
                    // waits on the mutex.
                    ioScope.launch {
                        /**
                         * Ensure thread safety when accessing the data channel, to avoid
                         * concurrent access and only execute one coroutine at a time.
                         */
                        dataChannelMutex.withLock {
                            // Reads the state again under the lock, and skips everything if the
                            // channel was already disposed and nulled.
                            webRtcDataChannel?.state()?.let {
                                AxisLog.d(
                                    TAG,
                                    "Data channel state changed to $it, channelId $channelId"
                                )
                                _status.value = it.toStatus()

                                // Setting closeIsInitiated here makes a later close() return at
                                // once instead of touching a disposed channel.
                                if (it == org.webrtc.DataChannel.State.CLOSED) {
                                    closeIsInitiated = true

                                    try {
                                        AxisLog.v(TAG, "Disposing data channel, channelId $channelId")
                                        // The field is nulled before unregister and dispose, so
                                        // any send or close that gets the lock later finds null
                                        // and skips the call.
                                        val channelToDispose = webRtcDataChannel
                                        webRtcDataChannel = null
                                        channelToDispose?.unregisterObserver()
                                        channelToDispose?.dispose()
                                    } catch (exception: IllegalStateException) {
                                        // Status is already CLOSED at this point, so a failed
                                        // dispose is only logged.
                                        AxisLog.d(
                                            TAG,
                                            "Failed to dispose data channel, it is probably already disposed, channelId $channelId",
                                            exception
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Buffered amount changes are ignored and feed no flow.
                override fun onBufferedAmountChange(amount: Long) {
                }

                override fun onMessage(buffer: org.webrtc.DataChannel.Buffer) {
                    // The bytes between the buffer's position and its limit are copied before
                    // launching, so the coroutine keeps its own array and not the callback's
                    // ByteBuffer.
                    val nioByteBuffer = buffer.data

                    val byteArray = ByteArray(nioByteBuffer.remaining())
                    val isBinary = buffer.binary

                    nioByteBuffer.get(byteArray)

                    // The scope runs one coroutine at a time, so emits never overlap.
                    singleThreadScope.launch {
                        AxisLog.v(
                            TAG,
                            "onMessage got ${byteArray.size} bytes, channelId $channelId"
                        )
                        _receivedData.emit(
                            BufferContent(
                                byteArray = byteArray,
                                isBinary = isBinary
                            )
                        )
                    }
                }
            })
    }

    /**
     * Sends the first [readLength] bytes of the buffer content over the data channel.
     */
    override suspend fun send(bufferContent: BufferContent, readLength: Int) {
        // wrap shares the array and sets the limit to readLength, so readLength must be within
        // 0..byteArray.size. For example, a 1024-byte array with readLength 100 sends only bytes 0
        // to 99.
        val buffer = ByteBuffer.wrap(
            bufferContent.byteArray,
            0,
            readLength
        )

        // Once the channel has been disposed, the reference is null and nothing is sent.
        dataChannelMutex.withLock {
            webRtcDataChannel?.send(
                org.webrtc.DataChannel.Buffer(buffer, bufferContent.isBinary)
            )
        }
    }

    override suspend fun close() {
        dataChannelMutex.withLock {
            // Returns at once on a repeat call, or after the observer has already handled CLOSED.
            if (closeIsInitiated) {
                return@withLock
            }

            closeIsInitiated = true
            webRtcDataChannel?.state()?.let { state ->
                try {
                    // Asks WebRTC to close only when the channel is not already closing. The
                    // disposal itself happens later, when the observer sees CLOSED.
                    if (state != org.webrtc.DataChannel.State.CLOSED &&
                        state != org.webrtc.DataChannel.State.CLOSING
                    ) {
                        webRtcDataChannel?.close()
                    }
                } catch (exception: IllegalStateException) {
                    AxisLog.d(
                        TAG,
                        "Already handled close or dispose of the data channel, this might be normal, channelId $channelId",
                        exception
                    )
                }

                // Clean up resources
                singleThreadScope.cancel()
            }
        }
    }

    companion object {
        /**
         * Prefix for every log line from this class.
         */
        private const val TAG = "WebRTC - AxisDataChannel"
    }
}
