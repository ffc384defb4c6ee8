package com.dortedex.acs.data

/**
 * What GetCameraCapabilities tells about one camera.
 */
data class CameraCapabilities(
    val cameraId: String,
    val hasSpeaker: Boolean,
    val hasPtz: Boolean,
    val dewarpCapability: DewarpCapability?
)
