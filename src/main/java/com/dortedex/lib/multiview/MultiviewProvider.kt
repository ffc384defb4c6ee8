/*
 * Supplies the data behind MultiviewAdapter: a state flow of item resources, and a diff callback
 * that the adapter's AsyncListDiffer uses to tell which items stayed, moved or changed. Identity
 * comes from the item id alone, while content equality compares name, type and the payload of the
 * resource subclass. Implementations must provide the flow and may replace the callback.
 */
package com.dortedex.lib.multiview

import androidx.recyclerview.widget.DiffUtil
import com.dortedex.lib.multiview.door.DoorLockResource
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.webpage.WebPageResource
import kotlinx.coroutines.flow.StateFlow

/**
 * The default differListCallback getter builds a new callback object on every read.
 */
interface MultiviewProvider {
    /**
     * Observe this state flow to be notified about updated content.
     */
    val viewItemResources: StateFlow<List<ViewItemResource>>

    /**
     * Handles the updating of the adapter.
     */
    val differListCallback: DiffUtil.ItemCallback<ViewItemResource>
        get() = object : DiffUtil.ItemCallback<ViewItemResource>() {
            override fun areItemsTheSame(
                oldItemResource: ViewItemResource,
                newItemResource: ViewItemResource
            ): Boolean {
                // Matching ids mean the same item, so the diff treats it as moved or changed
                // instead of removed and inserted.
                return oldItemResource.viewItemInfo.id == newItemResource.viewItemInfo.id
            }

            override fun areContentsTheSame(
                oldItemResource: ViewItemResource,
                newItemResource: ViewItemResource
            ): Boolean {
                // Name and type are checked first because every resource has them.
                if (oldItemResource.viewItemInfo.name != newItemResource.viewItemInfo.name) {
                    return false
                }
                if (oldItemResource.viewItemInfo.viewItemType != newItemResource.viewItemInfo.viewItemType) {
                    return false
                }
                // When the subclasses differ, the contents are unequal even though the name and
                // type match.
                if (oldItemResource is WebPageResource) {
                    if (newItemResource !is WebPageResource) {
                        return false
                    } else if (oldItemResource.webPageUrl != newItemResource.webPageUrl) {
                        return false
                    }
                } else if (oldItemResource is StreamViewResource) {
                    if (newItemResource !is StreamViewResource) {
                        return false
                    } else if (oldItemResource.streamViewConfig != newItemResource.streamViewConfig) {
                        return false
                    }
                } else if (oldItemResource is DoorLockResource) {
                    if (newItemResource !is DoorLockResource) {
                        return false
                    } else if (oldItemResource.doorLockId != newItemResource.doorLockId) {
                        return false
                    }
                }
                // Resources of any other class count as unchanged once their name and type match.
                return true
            }
        }
}
