/*
 * Wraps one camera reference and a nested Coordinates object, so the JSON body is two levels deep.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class PtzCenterBody(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("coordinates")
    val coordinates: Coordinates
)
