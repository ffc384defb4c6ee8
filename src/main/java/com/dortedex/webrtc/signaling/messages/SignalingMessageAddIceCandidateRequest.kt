/*
 * Models the signaling request that carries an ICE candidate, as a Moshi codegen class. It nests
 * an envelope, a Data block and a Params block. The defaults for type, method and data type equal
 * the keys that MessageJsonAdapter routes on.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SignalingMessageAddIceCandidateRequest(
    override val type: String = "signaling",
    override val accessToken: String?,
    override val correlationId: String? = null,
    override val traceparent: String? = null,
    override val orgId: String,
    override val targetId: String,
    val data: Data
) : GeneralMessage {
    /**
     * With codegen, a key missing from the JSON takes its default value, but a missing sessionId
     * or params fails.
     */
    @JsonClass(generateAdapter = true)
    data class Data(
        override val apiVersion: String = "1.0",
        override val method: String = "addIceCandidate",
        override val type: String = "request",
        override val sessionId: String,
        val params: Params,
        override val error: GeneralMessageDataError? = null
    ) : GeneralMessage.Data{

        /**
         * Candidate fields: only sdpMLineIndex is required. The candidate may be null, and sdpMid
         * and usernameFragment default to null.
         */
        @JsonClass(generateAdapter = true)
        data class Params(
            val candidate: String?,
            val sdpMLineIndex: Int,
            val sdpMid: String? = null,
            val usernameFragment: String? = null,
        )
    }
}
