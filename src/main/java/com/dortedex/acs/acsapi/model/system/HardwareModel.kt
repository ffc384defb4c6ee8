/*
 * Names a hardware model and its vendor, read from the JSON keys ModelName and Vendor.
 */
package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

data class HardwareModel(
    @SerializedName("ModelName")
    val modelName: String,
    @SerializedName("Vendor")
    val vendor: String
)
