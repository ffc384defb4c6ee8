/*
 * Pairs one camera reference with an OSCFeatureModel value, which Gson writes under the key
 * triggeredFeature.
 */
package com.dortedex.acs.acsapi.requests.onscreencontrols

import com.dortedex.acs.acsapi.model.onscreencontrols.OSCFeatureModel
import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class TriggerOnScreenControlBody(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("triggeredFeature")
    val triggeredFeature: OSCFeatureModel
)
