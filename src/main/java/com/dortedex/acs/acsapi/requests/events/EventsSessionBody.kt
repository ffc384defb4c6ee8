/*
 * Lists subscription strings, which Gson writes as a JSON array named subscriptions.
 */
package com.dortedex.acs.acsapi.requests.events

import com.google.gson.annotations.SerializedName

data class EventsSessionBody(
    @SerializedName("subscriptions")
    val subscriptions: List<String>
)
