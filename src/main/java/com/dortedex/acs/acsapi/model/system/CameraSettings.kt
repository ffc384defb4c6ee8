/*
 * Holds settings for one camera, keyed by its identifier; name, model and firmware version may be
 * absent and then default to null.
 */
package com.dortedex.acs.acsapi.model.system

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

data class CameraSettings(
    @SerializedName("CameraId") val id: IdModel,
    @SerializedName("CameraName") val name: String? = null,
    @SerializedName("Model") val model: String? = null,
    @SerializedName("FirmwareVersion") val fwVersion: String? = null,
)
