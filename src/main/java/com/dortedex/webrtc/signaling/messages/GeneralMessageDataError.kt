/*
 * The error a signaling reply carries in its data: a code and a message.
 */
package com.dortedex.webrtc.signaling.messages

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneralMessageDataError(
    override val code: String,
    override val message: String
) : GeneralMessage.Data.Error
