/*
 * Describes one PTZ preset by its id, name and token strings, mapped from matching JSON keys.
 */
package com.dortedex.acs.acsapi.model.ptz

import com.google.gson.annotations.SerializedName

data class PtzPresetModel(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Name")
    val name: String,
    @SerializedName("Token")
    val token: String
)
