package com.dortedex.acs.acsapi.model

import com.google.gson.annotations.SerializedName

/**
 * An id as the server sends it: {"Id": "..."}.
 */
data class IdModel(
    @SerializedName("Id")
    val id: String
)
