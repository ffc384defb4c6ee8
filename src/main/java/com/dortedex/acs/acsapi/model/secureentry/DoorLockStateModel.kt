/*
 * Gson model of one door's lock state. Only the top-level Payload key is renamed; the inner fields
 * match their JSON names.
 */
package com.dortedex.acs.acsapi.model.secureentry

import com.google.gson.annotations.SerializedName

data class DoorLockStateModel(
    @SerializedName("Payload") val payload: Payload,
) {
    data class Payload(
        val id: String,
        val state: State,
    )

    data class State(
        val doorBlockedModelState: String,
        val modeModelState: String,
        val modeReason: String,
    )
}
