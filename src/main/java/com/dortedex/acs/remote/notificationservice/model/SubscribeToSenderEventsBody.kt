/*
 * Payload of token, application type and event types; SerializedName pins the capitalised JSON
 * keys Gson uses.
 */
package com.dortedex.acs.remote.notificationservice.model

import com.google.gson.annotations.SerializedName

internal data class SubscribeToSenderEventsBody(
    @SerializedName("ConsumerToken") private val consumerToken: String,
    @SerializedName("ApplicationType") private val applicationType: String,
    @SerializedName("EventTypes") private val eventTypes: List<String>,
)
