/*
 * Wraps a JSON object whose "array" key holds the snapshot list, decoding each entry as
 * GetSnapshotResponse.
 */
package com.dortedex.acs.acsapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSnapshotResponseList(
    @SerialName("array")
    val snapshots: List<GetSnapshotResponse>
)
