/*
 * Builds the playback list of view item resources from the inherited items and system flows.
 * Cameras become PlaybackStreamViewItemResource tied to the shared timeline, and views become
 * AcsWebPageResource. The list is rebuilt on each emission from either flow, and
 * differListCallback tells DiffUtil which entries match.
 */
package com.dortedex.acs.navigation.views.splitview

import androidx.recyclerview.widget.DiffUtil

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.View
import com.dortedex.acs.navigation.multiview.AcsMultiviewProvider
import com.dortedex.acs.navigation.multiview.AcsWebPageResource
import com.dortedex.lib.multiview.ViewItemResource
import com.dortedex.lib.multiview.webpage.WebPageResource
import com.dortedex.lib.timeline.TimelineView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class PlaybackMultiviewProvider(coroutineScope: CoroutineScope, private val timeline: TimelineView) : AcsMultiviewProvider() {

    /**
     * Collection starts eagerly with an empty list, so reads before the first emission see an
     * empty list, as does a null system.
     */
    private val resources: StateFlow<List<ViewItemResource>> = combine(items, system) { items, system ->
        if(system == null) return@combine emptyList()

        // Each camera gets the total camera count, e.g. three cameras and one view pass 3 to each;
        // any other item type throws inside combine.
        return@combine items.map { pageItem ->
            when (pageItem) {
                is Camera -> PlaybackStreamViewItemResource(system, pageItem, timeline, items.filterIsInstance<Camera>().size)
                is View -> AcsWebPageResource(pageItem)
                else -> throw IllegalArgumentException("Unknown item: ${pageItem.javaClass.name}")
            }
        }
    }.stateIn(coroutineScope, SharingStarted.Eagerly, listOf())

    override val viewItemResources: StateFlow<List<ViewItemResource>>
        get() = resources

    override val differListCallback: DiffUtil.ItemCallback<ViewItemResource>
        get() = object : DiffUtil.ItemCallback<ViewItemResource>() {
            override fun areItemsTheSame(oldItemResource: ViewItemResource, newItemResource: ViewItemResource): Boolean {
                return oldItemResource.viewItemInfo.id == newItemResource.viewItemInfo.id
            }

            // Contents match only when name and type are equal and, for web pages, the URL, or for
            // playback streams, the stream config and system are equal too.
            override fun areContentsTheSame(oldItemResource: ViewItemResource, newItemResource: ViewItemResource): Boolean {
                if (oldItemResource.viewItemInfo.name != newItemResource.viewItemInfo.name) return false
                if (oldItemResource.viewItemInfo.viewItemType != newItemResource.viewItemInfo.viewItemType) return false
                when (oldItemResource) {
                    is WebPageResource -> if (newItemResource !is WebPageResource || oldItemResource.webPageUrl != newItemResource.webPageUrl) return false
                    is PlaybackStreamViewItemResource -> if (newItemResource !is PlaybackStreamViewItemResource
                        || oldItemResource.streamViewConfig != newItemResource.streamViewConfig
                        || oldItemResource.system != newItemResource.system) return false
                }
                return true
            }
        }
    fun clearScrubbingCaches(){
        for(viewItemResource in viewItemResources.value.filterIsInstance<PlaybackStreamViewItemResource>()) {
            viewItemResource.clearScrubbingCache()
        }
    }
}
