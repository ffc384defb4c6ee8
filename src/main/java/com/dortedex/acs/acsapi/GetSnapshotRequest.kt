/*
 * Holds one snapshot request: a camera identifier plus a timestamp string, which serializes under
 * the key "time".
 */
package com.dortedex.acs.acsapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetSnapshotRequest(
    val cameraId: GetSnapshotCameraId,
    @SerialName("time")
    val timeStamp: String,
)
