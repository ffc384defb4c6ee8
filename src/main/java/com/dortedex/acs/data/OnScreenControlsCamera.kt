/*
 * Binds one CameraId to its OSCFeatureGroup controls for JSON serialization.
 */
package com.dortedex.acs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so both keys are required.
 */
@Serializable
data class OnScreenControlsCamera(
    @SerialName("CameraId")
    val cameraId: CameraId,
    @SerialName("Controls")
    val controls: OSCFeatureGroup
)
