/*
 * Exposes a channel's lifecycle as a status StateFlow and incoming buffers as a SharedFlow. Both
 * send and close suspend, and send takes a read length with its buffer.
 */
package com.dortedex.webrtc

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface DataChannel {
    data class Configuration(val label: String, val protocol: String)

    enum class Status {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    val status: StateFlow<Status>
    val receivedData: SharedFlow<BufferContent>
    val configuration: Configuration

    suspend fun send(bufferContent: BufferContent, readLength: Int)
    suspend fun close()
}
