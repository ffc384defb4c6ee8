/*
 * Decodes one JSON camera snapshot: a camera identifier plus image data kept as a string.
 */
package com.dortedex.acs.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSnapshotResponse(
    @SerialName("CameraId")
    val cameraId: GetSnapshotCameraId,
    @SerialName("ImageData")
    val imageData: String
)
