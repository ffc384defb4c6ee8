package com.dortedex.acs.notifications

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every property is nullable and defaults to null, so a JSON object that leaves out any of these
 * keys still decodes. The SerialName annotations map the all-lowercase JSON keys, such as
 * "cameraid", onto the camel-case properties.
 */
@Serializable
data class TriggerInfoJson(
    @SerialName("triggertype")
    val triggerType: String? = null,
    @SerialName("subtype")
    val subType: String? = null,
    val source: Source? = null,
    val data: Data? = null,
    @SerialName("sourceid") val sourceId: String? = null,
    @SerialName("name") val sourceName: String? = null,
    @SerialName("cameraid") val cameraId: String? = null,
    @SerialName("cameraname") val cameraName: String? = null,
    @SerialName("deviceid") val deviceId: String? = null,
    @SerialName("devicename") val deviceName: String? = null
)

/**
 * The source and data objects of a trigger are passed on as they came; nothing reads into them.
 */
typealias Source = JsonObject
typealias Data = JsonObject
