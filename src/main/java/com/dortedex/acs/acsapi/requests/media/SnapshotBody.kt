package com.dortedex.acs.acsapi.requests.media

import com.google.gson.annotations.SerializedName

/**
 * [SnapshotBody] represents the body used during snapshot API call.
 *
 * @param snapshotsRequests list of snapshot objects.
 * @param useDeltaFrames - Indicator of whether to use delta frame optimization or not.
 * @param encodingQuality - Quality of the image (JPEG encoding) in percent.
 * @param preferredResolution preferred resolution of the image.
 */
data class SnapshotBody(
    @SerializedName("snapshotRequests") val snapshotsRequests: List<SnapshotObject>,
    @SerializedName("useDeltaFrames") val useDeltaFrames: Boolean,
    @SerializedName("jpegEncodingQualityPercent") val encodingQuality: Int? = null,
    @SerializedName("preferredResolution") val preferredResolution: PreferredResolution? = null
)
