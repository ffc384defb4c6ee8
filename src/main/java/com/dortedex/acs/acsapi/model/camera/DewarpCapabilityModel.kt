/*
 * Gson maps a dewarp capability: nested lens parameters plus an integer tilt orientation.
 */
package com.dortedex.acs.acsapi.model.camera

import com.google.gson.annotations.SerializedName

data class DewarpCapabilityModel(
   @SerializedName("LensParameters") val lensParameters: LensParametersModel,
   @SerializedName("TiltOrientation") val tiltOrientation: Int
)
