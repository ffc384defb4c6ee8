/*
 * Outermost object: the list of snapshot requests serializes under "snapshotRequests", next to a
 * useDeltaFrames flag that keeps its own name.
 */
package com.dortedex.acs.acsapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GetSnapshotRequestRoot(
    @SerialName("snapshotRequests")
    val request: List<GetSnapshotRequest>,
    val useDeltaFrames: Boolean
)
