/*
 * Carries the single IsButtonSet flag read from the JSON reply.
 */
package com.dortedex.acs.acsapi.model.actionbutton

import com.google.gson.annotations.SerializedName

data class SetActionButtonModel (
    @SerializedName("IsButtonSet")
    val isButtonSet: Boolean
)
