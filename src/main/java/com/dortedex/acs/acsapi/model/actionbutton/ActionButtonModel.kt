/*
 * Holds one action button as its JSON keys name it, using Gson's SerializedName mapping.
 */
package com.dortedex.acs.acsapi.model.actionbutton

import com.dortedex.acs.acsapi.model.IdModel
import com.google.gson.annotations.SerializedName

/**
 * untoggleLabel may be null, and buttonState is a plain Int kept as received.
 */
data class ActionButtonModel (
    @SerializedName("Id")
    val id: IdModel,
    @SerializedName("IsToggleButton")
    val isToggleButton: Boolean,
    @SerializedName("Label")
    val label: String,
    @SerializedName("UntoggleLabel")
    val untoggleLabel: String?,
    @SerializedName("ButtonState")
    val buttonState: Int
)
