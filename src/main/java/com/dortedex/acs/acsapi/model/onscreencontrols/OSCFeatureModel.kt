/*
 * Holds one feature as parsed by Gson: which user ids it lists, how its request is described and
 * which parameters fill that request.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and a
 * key missing from the JSON leaves that field at its default.
 */
data class OSCFeatureModel(
    @SerializedName("Users")
    val users: List<Int> = listOf(),
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("NiceName")
    val niceName: String = "",
    @SerializedName("Info")
    val info: String = "",
    @SerializedName("RequestType")
    val requestType: String = "",
    @SerializedName("RequestPayload")
    val requestPayload: String = "",
    @SerializedName("RequestUrl")
    val requestUrl: String = "",
    @SerializedName("JsonTemplate")
    val jsonTemplate: String = "",
    @SerializedName("Response")
    val response: Boolean = false,
    @SerializedName("Parameters")
    val parameters: List<OSCParameterModel> = listOf()
)
