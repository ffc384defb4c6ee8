/*
 * Carries one RangeObject, which Gson nests as a JSON object named range.
 */
package com.dortedex.acs.acsapi.requests.camera

import com.dortedex.acs.acsapi.requests.RangeObject
import com.google.gson.annotations.SerializedName

data class CameraCapabilitiesBody(
    @SerializedName("range")
    val range: RangeObject
)
