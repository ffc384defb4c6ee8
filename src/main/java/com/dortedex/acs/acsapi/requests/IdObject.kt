package com.dortedex.acs.acsapi.requests

import com.google.gson.annotations.SerializedName

/**
 * An id as the server expects it in a request body: {"Id": "..."}.
 */
data class IdObject(
    @SerializedName("Id")
    val id: String
)
