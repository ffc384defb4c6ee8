/*
 * Joins camera ids, an IntervalObject and a RangeObject; Gson nests the latter two, so their
 * capitalized keys sit inside interval and range.
 */
package com.dortedex.acs.acsapi.requests.media

import com.dortedex.acs.acsapi.requests.IdObject
import com.dortedex.acs.acsapi.requests.RangeObject
import com.google.gson.annotations.SerializedName

data class RecordingsBody(
    @SerializedName("cameraIds") val cameraIds: List<IdObject>,
    @SerializedName("interval") val interval: IntervalObject,
    @SerializedName("range") val range: RangeObject
)
