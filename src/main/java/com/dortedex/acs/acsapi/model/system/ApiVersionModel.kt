/*
 * Holds an API version as separate major and minor integer parts.
 */
package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

data class ApiVersionModel(
    @SerializedName("Major")
    val major: Int,
    @SerializedName("Minor")
    val minor: Int,
)
