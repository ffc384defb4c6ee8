/*
 * Signaling error message: type defaults to "error", traceparent is optional, and code and reason
 * are required.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorMessage(
    override val type: String = "error",
    override val traceparent: String? = null,
    val code: String,
    val reason: String
): Message
