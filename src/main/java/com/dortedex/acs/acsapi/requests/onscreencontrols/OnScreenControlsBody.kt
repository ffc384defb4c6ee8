/*
 * Carries a list of camera references and a locale that may be null, for Gson to serialize.
 */
package com.dortedex.acs.acsapi.requests.onscreencontrols

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class OnScreenControlsBody(
    @SerializedName("cameraIds")
    val cameraIds: List<IdObject>,
    @SerializedName("locale")
    val locale: String?
)
