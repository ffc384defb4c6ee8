/*
 * Pairs one camera reference with an Int step count, written as steps; nothing here limits its
 * range.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class PtzZoomBody(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("steps")
    val steps: Int
)
