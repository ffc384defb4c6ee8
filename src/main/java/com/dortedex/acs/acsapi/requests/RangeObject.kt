/*
 * Paging window that Gson serializes under the capitalized keys StartIndex and NumberOfElements.
 */
package com.dortedex.acs.acsapi.requests

import com.google.gson.annotations.SerializedName

data class RangeObject(
    @SerializedName("StartIndex")
    val startIndex: Int,
    @SerializedName("NumberOfElements")
    val numberOfElements: Int
)
