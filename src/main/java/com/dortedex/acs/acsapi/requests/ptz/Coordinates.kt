/*
 * Holds a point plus an image width and height; its Gson keys are capitalized, unlike the
 * camelCase keys of the other bodies.
 */
package com.dortedex.acs.acsapi.requests.ptz

import com.google.gson.annotations.SerializedName

data class Coordinates(
    @SerializedName("X")
    val x: Int,
    @SerializedName("Y")
    val y: Int,
    @SerializedName("ImageWidth")
    val imageWidth: Int,
    @SerializedName("ImageHeight")
    val imageHeight: Int
)
