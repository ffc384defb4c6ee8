/*
 * Pairs a list of CameraModel entries with the flag read from the ContainsLastCamera key.
 */
package com.dortedex.acs.acsapi.model.camera

import com.google.gson.annotations.SerializedName

data class CameraListModel (
    @SerializedName("Cameras")
    val cameras: List<CameraModel>,
    @SerializedName("ContainsLastCamera")
    val containsLastCamera: Boolean
)
