package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

/**
 * WebPage to include in a View.
 *
 * @property `url` The URL of the WebPage.
 */
data class ProxyWebPageParametersModel(
    @SerializedName("WebPageId")
    var webPageId: String,
    @SerializedName("Name")
    var name: String,
    @SerializedName("Url")
    var url: String
)
