/*
 * Holds a source's name and camera id, read by Gson from Name and CameraId.
 */
package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

data class VideoSourceParametersModel(

        @SerializedName("Name")
        var name: String,

        @SerializedName("CameraId")
        var cameraId: String

)
