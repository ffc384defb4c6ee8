/*
 * Wraps a RangeObject under range; as a plain class, its equality is identity.
 */
package com.dortedex.acs.acsapi.requests.camera

import com.dortedex.acs.acsapi.requests.RangeObject
import com.google.gson.annotations.SerializedName

class CameraListBody(
    @SerializedName("range")
    val range: RangeObject
)
