/*
 * Gson binds quality, frame rate and encoding as integers and resolution as text; frameRate reads
 * the key "Framerate".
 */
package com.dortedex.acs.acsapi.model.camera

import com.google.gson.annotations.SerializedName

data class MediaProfileModel(
   @SerializedName("QualityLevel") val qualityLevel: Int,
   @SerializedName("Framerate") val frameRate: Int,
   @SerializedName("Resolution") val resolution: String,
   @SerializedName("VideoEncoding") val videoEncoding: Int
)
