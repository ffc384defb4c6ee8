/*
 * Describes a signaling message as a Moshi-serializable envelope. Routing and tracing fields wrap
 * a nested Data payload that carries the session, method and optional error.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SignalingMessageEvent(
    override val type: String = "signaling",
    override val accessToken: String?,
    override val correlationId: String? = null,
    override val traceparent: String? = null,
    override val orgId: String,
    override val targetId: String,
    val data: Data
): GeneralMessage {

    /**
     * When JSON omits a key, the payload falls back to its defaults; only sessionId must be
     * present.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        override val apiVersion: String = "1.0",
        override val method: String? = null,
        override val type: String = "response",
        override val sessionId: String,
        override val error: GeneralMessageDataError? = null
    ): GeneralMessage.Data
}
