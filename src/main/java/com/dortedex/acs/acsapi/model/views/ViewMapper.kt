/*
 * Converts Gson-parsed view models into the app's View data objects. mapFromViewsModel is the only
 * public entry point. It walks the list of views and passes each nested parameter block to a
 * private helper. The block-level helpers return null when their input block is null. Folder and
 * split blocks both send their layout items through the same item mapper. The mapper keeps no
 * state between calls, so one instance can be reused.
 */
package com.dortedex.acs.acsapi.model.views

import com.dortedex.acs.data.FolderParameters
import com.dortedex.acs.data.LayoutItem
import com.dortedex.acs.data.ProxyWebPageParameters
import com.dortedex.acs.data.SplitLayoutParameters
import com.dortedex.acs.data.SplitParameters
import com.dortedex.acs.data.VideoSourceParameters
import com.dortedex.acs.data.View
import com.dortedex.acs.data.WebPageParameters

internal class ViewMapper {

    /**
     * The result keeps the order of viewsModel.views, and an empty list gives an empty result.
     * Columns and rows are copied unchanged, including null.
     */
    fun mapFromViewsModel(viewsModel: ViewsModel): List<View> {
        val viewList = mutableListOf<View>()
        for (view in viewsModel.views) {
            viewList.add(View(view.viewId,
                view.viewType,
                mapFromFolderModel(view.rootFolderParameters),
                mapFromFolderModel(view.folderParameters),
                mapFromVideoSourceParametersModel(view.videoSourceParameters),
                mapFromSplitParametersModel(view.splitParameters),
                mapFromWebPageModel(view.webPageParameters),
                mapFromProxyWebPageModel(view.proxyWebPageParameters),
                view.columns,
                view.rows))
        }
        return viewList
    }

    private fun mapFromFolderModel(folderParametersModel: FolderParametersModel?): FolderParameters? {
        // Items are mapped before the folder itself is checked for null. A folder with no
        // LayoutItems gets null rather than an empty list.
        val layoutItems = folderParametersModel?.layoutItems?.let { layoutItemsModels ->
            layoutItemsModels.map { mapFromLayoutItemModel(it) }
        }
        return folderParametersModel?.let {
            FolderParameters(folderParametersModel.name, layoutItems)
        }
    }

    private fun mapFromWebPageModel(webPageParametersModel: WebPageParametersModel?): WebPageParameters? {
        // The whole block becomes null when url is null, even if a name is present.
        return webPageParametersModel?.url?.let { url ->
            WebPageParameters(webPageParametersModel.name, url)
        }
    }

    private fun mapFromProxyWebPageModel(proxyWebPageParametersModel: ProxyWebPageParametersModel?): ProxyWebPageParameters? {
        // Unlike the web page mapper, no field is checked here; a present block is always passed
        // through as is.
        return proxyWebPageParametersModel?.let {
            ProxyWebPageParameters(proxyWebPageParametersModel.webPageId,
                proxyWebPageParametersModel.name,
                proxyWebPageParametersModel.url)
        }
    }

    /**
     * An item with no split layout parameters gets null in that slot, because the let calls the
     * mapper only with a non-null value.
     */
    private fun mapFromLayoutItemModel(layoutItemModel: LayoutItemModel): LayoutItem {
        return LayoutItem(layoutItemModel.layoutItemId,
            layoutItemModel.viewId,
            layoutItemModel.viewType,
            layoutItemModel.splitLayoutParameters?.let {
                mapFromSplitLayoutParametersModel(it)
            })
    }

    /**
     * This accepts null but always builds an object, so a null input would give one with all five
     * fields null. Its only caller passes a non-null value.
     */
    private fun mapFromSplitLayoutParametersModel(
        splitLayoutParametersModel: SplitLayoutParametersModel?,
    ): SplitLayoutParameters {
        return SplitLayoutParameters(splitLayoutParametersModel?.column,
            splitLayoutParametersModel?.width,
            splitLayoutParametersModel?.row,
            splitLayoutParametersModel?.height,
            splitLayoutParametersModel?.qualityLevel)
    }

    private fun mapFromSplitParametersModel(splitParametersModel: SplitParametersModel?): SplitParameters? {
        // This follows the folder pattern: items are mapped first, and an absent LayoutItems stays
        // null.
        val layoutItems = splitParametersModel?.layoutItems?.let { layoutItemsModels ->
            layoutItemsModels.map { mapFromLayoutItemModel(it) }
        }
        return splitParametersModel?.let {
            SplitParameters(splitParametersModel.name,
                splitParametersModel.columnCount,
                splitParametersModel.rowCount,
                layoutItems)
        }
    }

    private fun mapFromVideoSourceParametersModel(videoSourceParametersModel: VideoSourceParametersModel?): VideoSourceParameters? {
        return videoSourceParametersModel?.let {
            VideoSourceParameters(videoSourceParametersModel.name, videoSourceParametersModel.cameraId)
        }
    }
}
