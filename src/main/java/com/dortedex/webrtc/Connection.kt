/*
 * Defines the contract for a peer connection. Callers watch its lifecycle through state and its
 * relay use through statistics, and they can close it, reconnect it or open data channels on it. A
 * Configuration pairs a Destination with a ConnectionType. Each ConnectionType subclass fills
 * exactly one of the three media slots of Options and leaves the other two null.
 */
package com.dortedex.webrtc

import kotlinx.coroutines.flow.StateFlow

interface Connection {
    val state: StateFlow<State>
    val statistics: StateFlow<ConnectionStatistics>
    val configuration: Configuration

    fun close()
    fun reconnect()
    fun createDataChannel(config: DataChannel.Configuration, channelId: String): DataChannel?

    interface State {
        data object Connecting : State
        data object Connected : State
        /**
         * The exception is nullable, so an Error can carry only its StateError category.
         */
        data class Error(val error: StateError, val exception: Exception?) : State
    }

    enum class StateError {
        Undefined,
        Disconnected,
        Unauthorized
    }

    data class Destination(val organizationId: String, val targetId: String)

    data class Configuration(val destination: Destination, val connectionType: ConnectionType)

    data class Options(
        val video: VideoOptions? = null,
        val audio: AudioOptions? = null,
        val data: DataOptions? = null
    ) {
        /**
         * Width, height and image have no defaults, so every video request must supply them.
         */
        data class VideoOptions(
            val receive: Boolean = true,
            val width: Int,
            val height: Int,
            val image: Int
        )

        data class AudioOptions(val receive: Boolean = true, val send: Boolean = false)
        data class DataOptions(val receive: Boolean = true)
    }

    /**
     * Options is set only through the subclass constructors, so each type requests a single kind
     * of media.
     */
    sealed class ConnectionType(val options: Options) {
        class Audio(receive: Boolean = true, send: Boolean = false) :
            ConnectionType(Options(audio = Options.AudioOptions(receive = receive, send = send)))

        class Video(receive: Boolean = true, width: Int, height: Int, image: Int) :
            ConnectionType(Options(video = Options.VideoOptions(receive = receive, width = width, height = height, image = image)))

        class Data(receive: Boolean = true) :
            ConnectionType(Options(data = Options.DataOptions(receive = receive)))
    }
}
