/*
 * Declares the set-SDP-answer response message and its nested data. The annotations ask Moshi to
 * generate adapters for them, like the request adapters.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SignalingMessageSetSDPAnswerResponse(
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
    override val type: String = "response",
    override val sessionId: String,
    val id: String,
    val data: SignalingMessageSetSDPAnswerResponse.Data.Data,
    override val error: GeneralMessageDataError? = null,
  ) : GeneralMessage.Data {
    /**
     * Declares no properties, so it carries none of the fields of the inner data object.
     */
    @JsonClass(generateAdapter = true)
    class Data
  }
}
