/*
 * Mirrors the subscribe response for unsubscribes: a message plus strings read from the
 * SuccessfulUnsubscribes key, built from JSON text by Gson.
 */
package com.dortedex.acs.remote.notificationservice.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal data class UnsubscribeFromSenderEventsResponse(
    @SerializedName("Message") val message: String,
    @SerializedName(
        "SuccessfulUnsubscribes",
    ) val successfulUnsubscribes: List<String>,
) {
    companion object {
        fun from(response: String?): UnsubscribeFromSenderEventsResponse {
            // Null text, or a null result from Gson, gives an empty message and list instead.
            return response?.let {
                Gson().fromJson(it, UnsubscribeFromSenderEventsResponse::class.java)
            } ?: UnsubscribeFromSenderEventsResponse("", emptyList())
        }
    }
}
