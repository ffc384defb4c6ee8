/*
 * Keeps start and stop times as raw strings, which Gson writes under StartTime and StopTime.
 */
package com.dortedex.acs.acsapi.requests.media

import com.google.gson.annotations.SerializedName

data class IntervalObject(
    @SerializedName("StartTime") val startTime: String,
    @SerializedName("StopTime") val stopTime: String
)
