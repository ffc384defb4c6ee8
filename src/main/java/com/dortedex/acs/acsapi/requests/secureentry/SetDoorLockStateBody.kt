/*
 * Gson request body for a PUT to axis_secureentry that runs an operation on one door. getPath puts
 * the action before the door lock id, so action A and id 7 give nbix/operations/A/7.
 */
package com.dortedex.acs.acsapi.requests.secureentry

import com.google.gson.annotations.SerializedName

data class SetDoorLockStateBody(
    @SerializedName("Path")
    val path: String,
    @SerializedName("ComponentId")
    val componentId: String = "axis_secureentry",
    @SerializedName("Method")
    val method: String = "PUT",
    @SerializedName("Headers")
    val headers: Headers = Headers(),
) {
    companion object {
        fun getPath(doorLockId: String, action: String) =
            "nbix/operations/$action/$doorLockId"
    }

    data class Headers(
        @SerializedName("Accept")
        val accept: String = "*/*",
    )
}
