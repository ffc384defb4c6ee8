/*
 * Carries only a camera reference, which Gson writes under cameraId.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class PtzPresetsBody(
    @SerializedName("cameraId")
    val cameraId: IdObject
)
