package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

/**
 * Layout item of a View.
 *
 * @property `layoutItemId` Unique layout Id of a ViewItem in a View.
 * @property `viewId` The View Id of the ViewItem included in the View.
 * @property `viewType` Type of the ViewItem included in the View.
 * @property `splitLayoutParameters` Parameters of the layout items in a view.
 */
data class LayoutItemModel(
    @SerializedName("LayoutItemId")
    val layoutItemId: String,
    @SerializedName("ViewId")
    var viewId: String? = null,
    @SerializedName("ViewType")
    val viewType: String,
    @SerializedName("SplitLayoutParameters")
    var splitLayoutParameters: SplitLayoutParametersModel? = null
)
