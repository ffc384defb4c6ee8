package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

/**
 * Parameters of the layout items in a view.
 *
 * @property `column` The column position in the view layout for this item.
 * @property `width` The size of the width of this item.
 * @property `row` The row position in the view layout for this item.
 * @property `height` The size of the height of this item.
 * @property `qualityLevel` The quality level of this item.
 */
data class SplitLayoutParametersModel(
    @SerializedName("Column")
    var column: Int? = null,
    @SerializedName("Width")
    var width: Int? = null,
    @SerializedName("Row")
    var row: Int? = null,
    @SerializedName("Height")
    var height: Int? = null,
    @SerializedName("QualityLevel")
    var qualityLevel: String? = null
)
