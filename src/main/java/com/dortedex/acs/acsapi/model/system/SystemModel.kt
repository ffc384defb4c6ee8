package com.dortedex.acs.acsapi.model.system

import com.google.gson.annotations.SerializedName

/**
 * Contains information about the server.
 *
 * @property `id` The Id of the server
 * @property `name` The name of the server
 * @property `serverDisplayVersion` The version of the server
 * @property `hardware` Hardware parameters of the server
 * @property `timeZone` The time zone of the server
 */
data class SystemModel(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("ServerDisplayVersion")
    val serverDisplayVersion: String,
    @SerializedName("Hardware")
    val hardware: HardwareModel,
    @SerializedName("TimeZone")
    val timeZone: String,
)
