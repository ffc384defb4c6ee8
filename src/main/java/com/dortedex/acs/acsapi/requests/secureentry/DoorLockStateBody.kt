/*
 * Gson request body, with capitalised keys, for a GET to axis_secureentry that reads one door
 * installation. Its path comes from getPath; for example, id 12 gives
 * nbix/installation/doorinstallations/12?display=object.
 */
package com.dortedex.acs.acsapi.requests.secureentry

import com.google.gson.annotations.SerializedName

data class DoorLockStateBody(
    @SerializedName("Path")
    val path: String,
    @SerializedName("ComponentId")
    val componentId: String = "axis_secureentry",
    @SerializedName("Method")
    val method: String = "GET",
    @SerializedName("Headers")
    val headers: Headers = Headers(),
) {
    companion object {
        fun getPath(doorLockId: String) =
            "nbix/installation/doorinstallations/$doorLockId?display=object"
    }

    data class Headers(
        @SerializedName("Accept")
        val accept: String = "*/*",
    )
}
