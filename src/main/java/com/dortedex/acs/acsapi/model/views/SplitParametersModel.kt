/*
 * Gson-bound split settings with a name, column and row counts, and optional layout items that
 * stay null when absent.
 */
package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

data class SplitParametersModel(

        @SerializedName("Name")
        var name: String,

        @SerializedName("ColumnCount")
        var columnCount: Int,

        @SerializedName("RowCount")
        var rowCount: Int,

        @SerializedName("LayoutItems")
        var layoutItems: List<LayoutItemModel>? = null
)
