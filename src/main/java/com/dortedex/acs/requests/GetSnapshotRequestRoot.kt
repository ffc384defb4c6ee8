package com.dortedex.acs.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The initial object representing the root of an acs snapshot request. The list of [request] are
 * the details required to find the correct snapshot. When [useDeltaFrames] is true only delta
 * frames are requested.
 */
@Serializable
internal data class GetSnapshotRequestRoot(@SerialName("snapshotRequests")
                                           val request: List<GetSnapshotRequest>,
                                           val useDeltaFrames: Boolean)
