/*
 * Gson request body, with capitalised keys, for a GET to axis_secureentry that lists every door
 * installation. Unlike the single-door body, its path defaults to a fixed constant.
 */
package com.dortedex.acs.acsapi.requests.secureentry

import com.google.gson.annotations.SerializedName

internal data class DoorLocksBody(
    @SerializedName("Path")
    val path: String = PATH,
    @SerializedName("ComponentId")
    val componentId: String = "axis_secureentry",
    @SerializedName("Method")
    val method: String = "GET",
    @SerializedName("Headers")
    val headers: Headers = Headers(),
) {
    companion object {
        private const val PATH = "nbix/installation/doorinstallations"
    }

    data class Headers(
        @SerializedName("Accept")
        val accept: String = "*/*",
    )
}
