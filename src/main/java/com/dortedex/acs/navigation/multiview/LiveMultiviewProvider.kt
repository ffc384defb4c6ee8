/*
 * Turns the base class's system and items into stream or web page resources and supplies a diff
 * callback for updating the shown list. Each change to either flow rebuilds the whole resource
 * list, which is held as a state flow started eagerly in the given scope. The callback matches
 * items by id, then compares name, type and fields specific to each kind to decide whether a cell
 * needs rebinding.
 */
package com.dortedex.acs.navigation.multiview

import androidx.recyclerview.widget.DiffUtil
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.View
import com.dortedex.lib.multiview.ViewItemResource
import com.dortedex.lib.multiview.webpage.WebPageResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class LiveMultiviewProvider(coroutineScope: CoroutineScope) : AcsMultiviewProvider() {

  private val resources: StateFlow<List<ViewItemResource>> =
    combine(items, system) { itemInfos, system ->
      system ?: return@combine emptyList()
      itemInfos.map { itemInfo ->
        when (itemInfo) {
          is Camera -> LiveStreamViewItemResource(system, itemInfo)
          is View -> AcsWebPageResource(itemInfo)
          else -> throw IllegalArgumentException("Unknown item: ${itemInfo.javaClass.name}")
        }
      }
    }.stateIn(coroutineScope, SharingStarted.Eagerly, listOf())

  override val viewItemResources: StateFlow<List<ViewItemResource>> get() {
    return resources
  }

  override val differListCallback: DiffUtil.ItemCallback<ViewItemResource> get() {
    return object : DiffUtil.ItemCallback<ViewItemResource>() {

      override fun areItemsTheSame(
        oldItemResource: ViewItemResource,
        newItemResource: ViewItemResource
      ): Boolean {
        return oldItemResource.viewItemInfo.id == newItemResource.viewItemInfo.id
      }

      override fun areContentsTheSame(
        oldItemResource: ViewItemResource,
        newItemResource: ViewItemResource
      ): Boolean {

        if (oldItemResource.viewItemInfo.name != newItemResource.viewItemInfo.name) {
          return false
        }
        if (oldItemResource.viewItemInfo.viewItemType != newItemResource.viewItemInfo.viewItemType) {
          return false
        }

        if (oldItemResource is WebPageResource) {
          if (newItemResource !is WebPageResource) {
            return false
          }
          return oldItemResource.webPageUrl == newItemResource.webPageUrl
        } else if (oldItemResource is LiveStreamViewItemResource) {

          if (newItemResource !is LiveStreamViewItemResource) {
            return false
          }
          if (oldItemResource.streamViewConfig != newItemResource.streamViewConfig) {
            return false
          }
          // Equal stream config is not enough: a resource built for another system counts as
          // changed.
          return oldItemResource.system == newItemResource.system

        }

        return true
      }
    }
  }

}
