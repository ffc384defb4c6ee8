/*
 * Wraps camera IdObjects, which Gson writes as a JSON array named cameraIds.
 */
package com.dortedex.acs.acsapi.requests.actionbutton

import com.dortedex.acs.acsapi.requests.IdObject
import com.google.gson.annotations.SerializedName

data class GetActionButtonsBody(
    @SerializedName("cameraIds")
    val cameraIds: List<IdObject>
)
