/*
 * Builds the JSON payload for an initSession signaling request, serialized through Moshi's
 * generated adapters. The outer message carries the GeneralMessage routing fields plus optional
 * TURN and STUN server lists, and nests a Data request whose Params pick the session type and
 * media directions. Defaults fill type, method and apiVersion, so callers supply only identity,
 * session and media settings.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InitSessionMessage(
    override val type: String = "initSession",
    override val accessToken: String?,
    override val correlationId: String? = null,
    override val traceparent: String? = null,
    override val orgId: String,
    override val targetId: String,
    val turnServers:  List<Server>? = null,
    val stunServers:  List<Server>? = null,
    val data: Data? = null,
) : GeneralMessage {

    @JsonClass(generateAdapter = true)
    data class Server(val urls : List<String>,
                      val username : String?,
                      val password : String?) {
        /**
         * Masks username and password so that logging a Server never prints credentials, while
         * urls stay visible.
         */
        override fun toString(): String = "Server(urls=$urls, username=<redacted>, password=<redacted>)"
    }

    @JsonClass(generateAdapter = true)
    class Data(
        override val apiVersion : String = "1.0",
        override val method  : String = "initSession",
        override val type: String = "request",
        override val sessionId: String,
        val params: Params,
        override val error:  GeneralMessageDataError? = null,
    ) : GeneralMessage.Data {

        @JsonClass(generateAdapter = true)
        class Params(
            val type: String,
            val videoReceive: VideoReceive? = null,
            val audioReceive : AudioReceive? = null,
            val audioSend : AudioSend? = null
        ) {

            companion object {
                const val TYPE_LIVE = "live"
                const val TYPE_DATA = "data"
            }

            /**
             * Only width and height are required; every other setting defaults to null unless the
             * caller sets it.
             */
            @JsonClass(generateAdapter = true)
            data class VideoReceive(
                val width: Int,
                val height: Int,
                val framerate: Int? = null,
                val channel: Int? = null,
                val maxBitrateInKbps: Int? = null,
                val zGopMode: Int? = null,
                val zStrength: Int? = null,
                val rotation: Int? = null
            )

            /**
             * Has no fields, so an instance serializes to an empty JSON object and only its
             * presence carries meaning.
             */
            @JsonClass(generateAdapter = true)
            class AudioReceive

            @JsonClass(generateAdapter = true)
            class AudioSend
        }
    }
}
