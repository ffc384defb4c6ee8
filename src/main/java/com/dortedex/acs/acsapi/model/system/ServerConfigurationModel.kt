/*
 * Groups the camera settings and video/audio settings lists; since every parameter has a default,
 * a missing key leaves an empty list.
 */
package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

data class ServerConfigurationModel(
    @SerializedName("CameraSettings") val cameraSettings: List<CameraSettings> = listOf(),
    @SerializedName("VideoAudioSettings") val videoAudioSettings: List<VideoAudioSettings> = listOf()
)
