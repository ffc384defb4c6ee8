/*
 * Maps one camera entry from JSON, keeping its ids, name, media profiles, status and privilege
 * codes as received.
 */
package com.dortedex.acs.acsapi.model.camera

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

/**
 * deviceId and videoViewToken may be null, and model and manufacturer become empty strings only
 * when the constructor is called without them.
 */
data class CameraModel (
    @SerializedName("CameraId")
    val cameraId: IdModel,
    @SerializedName("DeviceId")
    val deviceId: IdModel?,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Model")
    val model: String = "",
    @SerializedName("VideoViewToken")
    val videoViewToken: String?,
    @SerializedName("MediaProfiles")
    val mediaProfiles: List<MediaProfileModel>,
    @SerializedName("Status")
    val status: Int,
    @SerializedName("CameraPrivileges")
    val cameraPrivileges: List<Int>,
    @SerializedName("DeviceSerialNumber")
    val deviceSerialNumber: String,
    @SerializedName("Manufacturer")
    val manufacturer: String = ""
)
