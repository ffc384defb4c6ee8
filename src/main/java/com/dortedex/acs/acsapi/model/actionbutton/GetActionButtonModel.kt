/*
 * Wraps the action-button response from JSON.
 */
package com.dortedex.acs.acsapi.model.actionbutton

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetActionButtonModel (
    @SerializedName("ActionButtons")
    @Expose
    val actionButtons: Map<String, List<ActionButtonModel>>
)
