/*
 * One entry of the Views JSON array. ViewId and ViewType are declared non-null, and every
 * parameter block defaults to null. Which blocks carry data is not enforced here. ViewMapper
 * converts whatever is present and leaves the rest null.
 */
package com.dortedex.acs.acsapi.model.views

import com.google.gson.annotations.SerializedName

data class ViewModel(
        @SerializedName("ViewId")
        val viewId: String,

        @SerializedName("ViewType")
        val viewType: String,

        @SerializedName("RootFolderParameters")
        var rootFolderParameters: FolderParametersModel? = null,

        @SerializedName("FolderParameters")
        var folderParameters: FolderParametersModel? = null,

        @SerializedName("VideoSourceParameters")
        var videoSourceParameters: VideoSourceParametersModel? = null,

        @SerializedName("SplitParameters")
        var splitParameters: SplitParametersModel? = null,

        @SerializedName("WebPageParameters")
        var webPageParameters: WebPageParametersModel? = null,

        @SerializedName("ProxyWebPageParameters")
        var proxyWebPageParameters: ProxyWebPageParametersModel? = null,

        @SerializedName("Columns")
        var columns: Int? = null,

        @SerializedName("Rows")
        var rows: Int? = null
)
