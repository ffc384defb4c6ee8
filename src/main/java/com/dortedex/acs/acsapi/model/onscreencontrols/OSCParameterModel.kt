/*
 * Describes one input of a feature: its display name, its default value and the JSON key and value
 * it is tied to.
 */
package com.dortedex.acs.acsapi.model.onscreencontrols

import com.google.gson.annotations.SerializedName

data class OSCParameterModel(
    @SerializedName("\$type")
    val type: String = "",
    @SerializedName("Type")
    val paramType: Int = -1,
    @SerializedName("ParameterName")
    val paramName: String = "",
    @SerializedName("NiceName")
    val niceName: String = "",
    @SerializedName("DefaultValue")
    val defaultValue: String = "",
    @SerializedName("JsonKey")
    val jsonKey: String = "",
    @SerializedName("JsonValue")
    val jsonValue: String = "",
    @SerializedName("JsonVariableFormat")
    val jsonVariableFormat: Int = -1
)
