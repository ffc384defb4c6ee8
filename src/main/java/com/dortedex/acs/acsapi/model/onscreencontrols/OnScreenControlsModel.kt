/*
 * Wraps the list of per-camera on-screen control entries found under the JSON key
 * OnScreenControls.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.google.gson.annotations.SerializedName

data class OnScreenControlsModel(
    @SerializedName("OnScreenControls")
    val onScreenControls: List<OnScreenControlsCameraModel>
)
