/*
 * Models the signaling envelope that sends an SDP offer for one session to a target in an org.
 * Moshi generates its adapter, and defaults fill in the envelope type and the data's version,
 * method and request type.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SignalingMessageSetSDPOfferRequest(
    override val type: String = "signaling",
    override val accessToken: String?,
    override val correlationId: String? = null,
    override val traceparent: String? = null,
    override val orgId: String,
    override val targetId: String,
    val data: Data,
) :
    GeneralMessage {
    @JsonClass(generateAdapter = true)
    data class Data(
        override val apiVersion: String = "1.0",
        override val method: String = "setSdpOffer",
        override val type: String = "request",
        override val sessionId: String,
        val params: Params,
        override val error: GeneralMessageDataError? = null,
    ) : GeneralMessage.Data {
        /**
         * Holds the offer's own SDP type and text; neither has a default, so both must be
         * supplied.
         */
        @JsonClass(generateAdapter = true)
        data class Params(val type: String, val sdp: String)
    }
}
