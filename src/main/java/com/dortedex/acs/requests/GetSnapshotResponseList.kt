/*
 * Decodes a JSON object wrapping snapshot entries in its "array" field.
 */
package com.dortedex.acs.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSnapshotResponseList(@SerialName("array") val snapshots: List<GetSnapshotResponse>)
