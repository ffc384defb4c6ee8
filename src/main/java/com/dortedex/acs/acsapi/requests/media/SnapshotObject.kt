/*
 * Pairs one camera reference with a time string, which Gson writes under the keys cameraId and
 * time.
 */
package com.dortedex.acs.acsapi.requests.media

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class SnapshotObject(
    @SerializedName("cameraId")
    val cameraId: IdObject,
    @SerializedName("time")
    val time: String
)
