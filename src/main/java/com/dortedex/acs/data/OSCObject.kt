package com.dortedex.acs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The GetOnScreenControls response: one entry per camera asked for.
 */
@Serializable
data class OSCObject(
    @SerialName("OnScreenControls")
    val onScreenControls: List<OnScreenControlsCamera>? = null
)
