/*
 * Holds a web page's name and optional URL, mapped by Gson from "Name" and "Url".
 */
package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

data class WebPageParametersModel(
        @SerializedName(value = "Name")
        var name : String,
        @SerializedName(value = "Url")
        var url : String?
)
