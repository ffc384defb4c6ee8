package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

/**
 * Parameters of a ViewFolder.
 *
 * @property `name` The name of the folder.
 * @property `layoutItems` The layout items of the folder.
 */
data class FolderParametersModel(
    @SerializedName("Name")
    var name: String,
    @SerializedName("LayoutItems")
    var layoutItems: List<LayoutItemModel>? = null
)
