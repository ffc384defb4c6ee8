/*
 * Same shape as GoToPresetBody, except the preset is an Int that Gson writes under presetId.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class GoToPresetIdBody(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("presetId")
    val presetId: Int
)
