/*
 * Models the JSON signaling reply to an initSession call: an envelope with routing and tracing
 * fields that wraps a Data block holding the session id, an optional empty Payload and an optional
 * error. Moshi generates an adapter for each class.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SignalingMessageInitSessionResponse(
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
    override val method: String = "initSession",
    override val type: String = "response",
    override val sessionId: String,
    val id: String,
    val data: Payload?,
    override val error: GeneralMessageDataError? = null
  ) : GeneralMessage.Data {

    @JsonClass(generateAdapter = true)
    class Payload
  }
}
