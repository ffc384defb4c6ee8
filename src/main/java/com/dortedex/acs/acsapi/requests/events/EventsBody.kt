/*
 * Holds a session id and a millisecond timeout, which Gson writes under matching keys.
 */
package com.dortedex.acs.acsapi.requests.events

import com.google.gson.annotations.SerializedName

data class EventsBody(
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("timeoutInMs") val timeoutInMs: Int
)
