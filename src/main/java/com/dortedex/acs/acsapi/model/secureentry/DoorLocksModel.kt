/*
 * Gson model of a door lock count, read from Payload's total field.
 */
package com.dortedex.acs.acsapi.model.secureentry

import com.google.gson.annotations.SerializedName

data class DoorLocksModel(
    @SerializedName("Payload") val payload: Payload,
) {
    data class Payload(val total: Int)
}
