/*
 * Holds a JSON-deserialized response whose capitalized wire keys map to properties; value defaults
 * to an empty string when absent.
 */
package com.dortedex.acs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OscTriggerResponse(
    @SerialName("IsResponse")
    val isResponse: Boolean,

    @SerialName("VmsHint")
    val vmsHint: Int,

    @SerialName("Type")
    val type: Int,

    @SerialName("Value")
    val value: String? = "",
)
