/*
 * Integer width and height, which Gson writes as capitalized Width and Height keys.
 */
package com.dortedex.acs.acsapi.requests.media

import com.google.gson.annotations.SerializedName

data class PreferredResolution(
    @SerializedName("Width") val width: Int,
    @SerializedName("Height") val height: Int
)
