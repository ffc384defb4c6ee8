/*
 * Wraps one camera identifier, which serializes under the JSON key "Id".
 */
package com.dortedex.acs.acsapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSnapshotCameraId(
    @SerialName("Id")
    val id: String
)
