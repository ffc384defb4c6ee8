/*
 * Models one camera snapshot that kotlinx.serialization reads from JSON keys CameraId and
 * ImageData, keeping the image as a string.
 */
package com.dortedex.acs.acsapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSnapshotResponse(
    @SerialName("CameraId")
    val cameraId: GetSnapshotCameraId,
    @SerialName("ImageData")
    val imageData: String
)
