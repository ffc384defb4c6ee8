/*
 * Records whether a data channel was created and, if not, why.
 */
package com.dortedex.webrtc.telemetry

data class DataChannelCreationInfo(
    val isSuccess: Boolean,
    val errorReason: String = "",
)
