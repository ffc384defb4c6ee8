/*
 * Models the signaling request that delivers an SDP answer for a session. An envelope of routing
 * and tracing fields wraps a Data block whose method and type default to setSdpAnswer and request.
 * Moshi generates its JSON adapter.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SignalingMessageSetSDPAnswerRequest(
    override val type: String = "signaling",
    override val accessToken: String?,
    override val correlationId: String? = null,
    override val traceparent: String? = null,
    override val orgId: String,
    override val targetId: String,
    val data: Data
) : GeneralMessage {

    @JsonClass(generateAdapter = true)
    data class Data(
        override val apiVersion: String = "1.0",
        override val method: String = "setSdpAnswer",
        override val type: String = "request",
        override val sessionId: String,
        val params: Params,
        override val error: GeneralMessageDataError? = null
    ): GeneralMessage.Data {
        @JsonClass(generateAdapter = true)
        data class Params(
            val type: String,
            val sdp: String
        )
    }
}
