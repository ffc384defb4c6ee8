package com.dortedex.acs.acsapi.model.events

import com.google.gson.annotations.SerializedName

/**
 * The session that GetEvents is polled with.
 */
data class EventsSessionModel(
    @SerializedName("SessionId") val sessionId: String
)
