/*
 * Describes one parameter as decoded by kotlinx.serialization, mapping PascalCase JSON keys and a
 * literal "$type" key onto Kotlin properties.
 */
package com.dortedex.acs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode as empty strings or -1.
 */
@Serializable
data class OSCParameter(
    @SerialName("\$type")
    val type: String = "",
    @SerialName("Type")
    val paramType: Int = -1,
    @SerialName("ParameterName")
    val paramName: String = "",
    @SerialName("NiceName")
    val niceName: String = "",
    @SerialName("DefaultValue")
    val defaultValue: String = "",
    @SerialName("JsonKey")
    val jsonKey: String = "",
    @SerialName("JsonValue")
    val jsonValue: String = "",
    @SerialName("JsonVariableFormat")
    val jsonVariableFormat: Int = -1
)
