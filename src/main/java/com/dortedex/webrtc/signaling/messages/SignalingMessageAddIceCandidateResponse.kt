/*
 * Describes the reply to an addIceCandidate signaling request. It is an outer envelope of routing
 * fields around a nested Data block, in which only sessionId is required and the payload and error
 * are optional.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SignalingMessageAddIceCandidateResponse(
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
        override val method: String = "addIceCandidate",
        override val type: String = "response",
        override val sessionId: String,
        val data: Payload? = null,
        override val error: GeneralMessageDataError? = null
    ) : GeneralMessage.Data {

        /**
         * Declares no fields, so a present payload carries no readable content.
         */
        @JsonClass(generateAdapter = true)
        class Payload {}
    }
}
