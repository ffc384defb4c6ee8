/*
 * Models a reply holding a message and the list of successful subscriptions, built from JSON text
 * by Gson.
 */
package com.dortedex.acs.remote.notificationservice.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

internal data class SubscribeToSenderEventsResponse(
    @SerializedName("Message") val message: String,
    @SerializedName("SuccessfulSubscriptions") val successfulSubscriptions:
    List<String>,
) {
    companion object {
        fun from(response: String?): SubscribeToSenderEventsResponse {
            // A null input, or a null result from Gson, falls back to an empty message and empty
            // list.
            return response?.let {
                Gson().fromJson(it, SubscribeToSenderEventsResponse::class.java)
            } ?: SubscribeToSenderEventsResponse("", emptyList())
        }
    }
}
