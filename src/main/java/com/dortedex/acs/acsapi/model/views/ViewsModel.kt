/*
 * Top-level response body whose Views array ViewMapper turns into View objects.
 */
package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

data class ViewsModel(
        @SerializedName("Views")
        val views: List<ViewModel>
)
