/*
 * Names one camera and picks a preset by its name; GoToPresetIdBody picks it by an Int instead.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class GoToPresetBody(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("presetName")
    val presetName: String
)
