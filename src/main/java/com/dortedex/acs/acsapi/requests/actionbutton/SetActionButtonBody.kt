/*
 * Pairs a button IdObject with an integer state; Gson writes the id property under the key
 * buttonId, not id.
 */
package com.dortedex.acs.acsapi.requests.actionbutton

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class SetActionButtonBody(
    @SerializedName("buttonId")
    val id: IdObject,
    @SerializedName("buttonState")
    val buttonState: Int
)
