/*
 * Pairs one camera's identifier with its group of on-screen control features, read from the JSON
 * keys CameraId and Controls.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

data class OnScreenControlsCameraModel(
    @SerializedName("CameraId")
    val cameraId: IdModel,
    @SerializedName("Controls")
    val controls: OSCFeatureGroupModel
)
