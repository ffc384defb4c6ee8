package com.dortedex.acs.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Requests a snapshot of a camera with the [cameraId] and at the given [timeStamp].
 */
@Serializable
internal data class GetSnapshotRequest(@SerialName("cameraId") val cameraId: GetSnapshotCameraId,
                                       @SerialName("time") val timeStamp: String)
