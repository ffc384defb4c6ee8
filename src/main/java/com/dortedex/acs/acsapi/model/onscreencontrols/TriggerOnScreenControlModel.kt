/*
 * Holds one on-screen control trigger message: isResponse flags whether it is a reply, type and
 * vmsHint are integers, and value stays a string.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.google.gson.annotations.SerializedName

data class TriggerOnScreenControlModel(
    @SerializedName("IsResponse") val isResponse: Boolean,
    @SerializedName("VmsHint") val vmsHint: Int,
    @SerializedName("Type") val type: Int,
    @SerializedName("Value") val value: String
)
