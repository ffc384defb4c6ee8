package com.dortedex.acs.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An object containing the Id field of the snapshot request.
 */
@Serializable
data class GetSnapshotCameraId internal constructor(@SerialName("Id") val id: String)
