package com.dortedex.acs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A camera id as the server sends it: {"Id": "..."}.
 */
@Serializable
data class CameraId(
    @SerialName("Id")
    val id: String
)
