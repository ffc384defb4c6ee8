/*
 * Holds one camera snapshot parsed by Gson. The image stays as Base64 text until decoded.
 */
package com.dortedex.acs.acsapi.model.media

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class SnapshotModel(
    @SerializedName("CameraId") val cameraId: IdModel,
    @SerializedName("Time") val time: String,
    @SerializedName("ImageData") val imageData: String
)
