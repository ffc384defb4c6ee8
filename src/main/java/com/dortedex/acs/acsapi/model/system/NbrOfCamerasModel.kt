/*
 * Holds the camera count read from the JSON key NumberOfCameras.
 */
package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

data class NbrOfCamerasModel(
    @SerializedName("NumberOfCameras")
    val numberOfCameras: Int,
)
