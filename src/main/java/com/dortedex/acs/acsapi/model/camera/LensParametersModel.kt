/*
 * Holds three radial distortion coefficients and an optical centre as Doubles, each bound by Gson
 * to its capitalised JSON key.
 */
package com.dortedex.acs.acsapi.model.camera

import com.google.gson.annotations.SerializedName

data class LensParametersModel(
   @SerializedName("RadialDistortionX") val radialDistortionX: Double,
   @SerializedName("RadialDistortionY") val radialDistortionY: Double,
   @SerializedName("RadialDistortionZ") val radialDistortionZ: Double,
   @SerializedName("OpticalCenterX") val opticalCenterX: Double,
   @SerializedName("OpticalCenterY") val opticalCenterY: Double
)
