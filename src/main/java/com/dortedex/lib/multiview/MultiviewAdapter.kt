/*
 * Turns a filtered list of stream, web page and door lock items into RecyclerView cells. Items
 * come from the provider's state flow, are combined with the current text filter, and are
 * submitted to an AsyncListDiffer, whose current list answers every count, id, type and bind
 * lookup. Each cell is built using the colors, playback controller, quick retry flag and
 * connection info held at the moment it is created, so the setters only reach cells made after
 * they are called. Attach, detach and recycle events activate, deactivate or deconfigure cells,
 * and drag moves are reported to rearrange listeners as a reordered copy.
 */
package com.dortedex.lib.multiview

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dortedex.lib.multiview.door.DoorLockResource
import com.dortedex.lib.multiview.door.DoorLockView
import com.dortedex.lib.multiview.playback.PlaybackController
import com.dortedex.lib.multiview.rearrange.RearrangeListener
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.webpage.WebPageResource
import com.dortedex.lib.multiview.webpage.WebPageView
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback.CellActionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Locale

class MultiviewAdapter(
    private val provider: MultiviewProvider,
    private val listener: MultiviewItemClickListener?,
    private val onListFilteredCallback: Runnable?,
    viewLifecycleScope: CoroutineScope,
    res: Resources
) :
    RecyclerView.Adapter<ViewHolder>(), CellActionListener {

    /**
     * If quick retry is enabled `true` or disabled `false`
     */
    private var _useQuickRetry: Boolean = false

    /**
     * Custom connection info
     */
    private var _connectionInfo: ConnectionInfo? = null

    /**
     * Playback connection, if not informed then there is no live playback connection
     */
    private var _playbackController: PlaybackController? = null

    /**
     * A list of listeners to be notified when the items have been rearranged
     */
    private val rearrangeListeners: MutableList<RearrangeListener> = ArrayList()

    /**
     * Handles the filtering and updating the RecyclerView
     */
    private val filteredItemsDiffer =
        AsyncListDiffer(this, provider.differListCallback)

    /**
     * A string representing the current filtering
     */
    private val _filter = MutableStateFlow("")

    /**
     * The transformation between the retrieved items and the current filter, to update the RecyclerView
     */
    private val _viewItemResources = provider.viewItemResources.combine(_filter)
    { itemResources, query ->
        if (query.isEmpty()) {
            // An empty query passes the provider's list through as is.
            itemResources
        } else {
            // Case-insensitive substring match on the name in the default locale, e.g. the query
            // "Door" keeps an item named "Front door", since "front door" contains "door".
            itemResources.filter { resource ->
                resource.viewItemInfo.name.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault()))
            }
        }
    }

    /**
     * Handles the layout and dimming related colors of the StreamViews
     */
    private var streamViewColors: StreamViewColors

    /**
     * Creates MultiviewAdapter.
     *
     * @param provider instance which provides data for MultiviewView.
     * @param listener for MultiviewView item click events.
     * @param viewLifecycleScope scope used for execution depends on MultiviewView lifecycle.
     */
    constructor(
        provider: MultiviewProvider,
        listener: MultiviewItemClickListener?,
        viewLifecycleScope: CoroutineScope,
        res: Resources
    ) : this(provider, listener, null, viewLifecycleScope, res)

    override fun onCellSelected(viewHolder: ViewHolder) {
        // Intentionally left empty.
    }

    override fun onCellClear(viewHolder: ViewHolder) {
        // Intentionally left empty.
    }

    /**
     * Every view holder created by onCreateViewHolder receives the same listener instance, which
     * may be null.
     */
    interface MultiviewItemClickListener {
        /**
         * Invoked on MultiviewView item click.
         *
         * @param viewItemInfo associated with clicked multiview item.
         * @param streamView view of the clicked item.
         */
        fun onItemClicked(viewItemInfo: ViewItemInfo, streamView: StreamView?)
    }

    /**
     * Builds the default colors from resources; the dimming value is read into a TypedValue with
     * references resolved and then taken as a float.
     */
    init {
        val valueBackground = TypedValue()
        res.getValue(
            R.dimen.default_item_snapshot_dimming,
            valueBackground,
            true
        )

        streamViewColors = StreamViewColors(
            res.getColor(R.color.item_background, null),
            res.getColor(R.color.item_error_icon, null),
            res.getColor(R.color.item_info_text, null),
            res.getColor(R.color.item_text, null),
            res.getColor(R.color.item_progress, null),
            res.getColor(R.color.background, null),
            valueBackground.float
        )

        // Make the RecyclerView to use the IDs
        setHasStableIds(true)

        // The collection lasts as long as viewLifecycleScope; an emission from either the provider
        // or the filter resubmits the list, the differ computes changes off the main thread, and
        // onListFilteredCallback runs once the new list is committed.
        viewLifecycleScope.launch {
            _viewItemResources.collect { itemResources ->
                filteredItemsDiffer.submitList(itemResources, onListFilteredCallback)
            }
        }
    }

    // Set custom stream view colors
    fun setStreamColors(streamViewColors: StreamViewColors) {
        // Only StreamViews inflated afterwards get these colors, because they are passed to init
        // in onCreateViewHolder.
        this.streamViewColors = streamViewColors
    }

    fun setPlaybackController(playbackController: PlaybackController) {
        // Read only when a stream cell is created, so existing cells keep the controller they were
        // built with.
        _playbackController = playbackController
    }

    fun setUseQuickRetry(useQuickRetry: Boolean) {
        // Like the connection info, applied to stream cells only when they are created.
        _useQuickRetry = useQuickRetry
    }

    fun setConnectionInfo(connectionInfo: ConnectionInfo) {
        _connectionInfo = connectionInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater

        // View types are ViewItemType ordinals, taken from each item's viewItemType by
        // getItemViewType.
        return if (viewType == ViewItemType.STREAM.ordinal) {
            val streamView = inflater.inflate(R.layout.stream, parent, false) as StreamView
            streamView.init(
                streamViewColors,
                false,
                _playbackController
            )
            streamView.setUseQuickRetry(_useQuickRetry)
            streamView.setConnectionInfo(_connectionInfo)
            StreamViewViewHolder(streamView, listener)
        } else if (viewType == ViewItemType.WEB_PAGE.ordinal) {
            val webPageView = inflater.inflate(R.layout.webpage, parent, false) as WebPageView
            WebPageViewViewHolder(webPageView, listener)
        } else if (viewType == ViewItemType.DOOR_LOCK.ordinal) {
            val doorLockView = inflater.inflate(R.layout.door_lock, parent, false) as DoorLockView
            DoorLockViewViewHolder(doorLockView, listener)
        } else {
            // Any viewItemType other than these three ordinals stops creation with an exception.
            throw IllegalArgumentException("Type not supported! $viewType")
        }
    }

    /**
     * The item at the position is cast to the resource class that matches the holder's type, so an
     * item's class must agree with its viewItemType or the cast fails.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ViewItemType.STREAM.ordinal -> {
                if (holder is StreamViewViewHolder) {
                    val item = filteredItemsDiffer.currentList[position] as StreamViewResource
                    // After configuring, the snapshot image gets the item id as its transition
                    // name, e.g. id 42 gives "42", so a shared-element transition can find that
                    // view.
                    holder.configure(item)
                    (holder.itemView as StreamView).getSnapshotImageView(false)
                        ?.let { imageView ->
                            ViewCompat.setTransitionName(
                                imageView,
                                filteredItemsDiffer.currentList[position].viewItemInfo.id.toString()
                            )
                        }
                }
            }
            ViewItemType.WEB_PAGE.ordinal -> {
                if (holder is WebPageViewViewHolder) {
                    val item = filteredItemsDiffer.currentList[position] as WebPageResource
                    holder.configure(item)
                }
            }
            ViewItemType.DOOR_LOCK.ordinal -> {
                if (holder is DoorLockViewViewHolder) {
                    val item = filteredItemsDiffer.currentList[position] as DoorLockResource
                    holder.configure(item)
                }
            }
            else -> {
                throw IllegalArgumentException("Type not supported! ${holder.itemViewType}")
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows the differ's committed list, not the provider's raw list.
        return filteredItemsDiffer.currentList.size
    }

    override fun getItemId(position: Int): Long {
        // With stable ids turned on, item ids must be unique within the filtered list.
        return filteredItemsDiffer.currentList[position].viewItemInfo.id
    }

    override fun getItemViewType(position: Int): Int {
        return filteredItemsDiffer.currentList[position].viewItemInfo.viewItemType
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is StreamViewViewHolder) {
            // Stream and door lock cells are active only while attached; web page cells get no
            // activation here.
            holder.activate()
        } else if (holder is DoorLockViewViewHolder) {
            holder.activate()
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is StreamViewViewHolder) {
            holder.deactivate()
        } else if (holder is DoorLockViewViewHolder) {
            holder.deactivate()
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is StreamViewViewHolder) {
            // Only stream holders release their configuration when recycled.
            holder.deConfigure()
        }
    }

    override fun onCellMoved(fromPosition: Int, toPosition: Int) {
        // Moving item in the adapter
        val copy: MutableList<ViewItemResource> =
            filteredItemsDiffer.currentList.toMutableList()

        // Adjacent swaps move the dragged item one slot at a time and keep the order of the rest,
        // e.g. moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(copy, i, i + 1)
            }
        } else {
            // Moving 3 to 1 in [A,B,C,D] swaps 3 with 2, then 2 with 1, giving [A,D,B,C].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(copy, i, i - 1)
            }
        }
        // The reordered copy is submitted to the differ, which animates the move in the
        // RecyclerView once committed, and also goes to listeners.
        filteredItemsDiffer.submitList(copy)

        // Informing the listeners about the items with the new position
        for (listener in rearrangeListeners) {
            // Every listener receives a read-only view of the same copy.
            val itemResourcesUnmodifiable: List<ViewItemResource> =
                Collections.unmodifiableList(copy)
            listener.onItemsRearranged(itemResourcesUnmodifiable)
        }
    }

    /**
     * Apply the filter to this [MultiviewAdapter]. If null is applied, the filter is cleared.
     *
     * @param query a nullable string
     */
    fun filter(query: String?) {
        // Null becomes the empty string, which the combine treats as no filter; assigning an equal
        // value emits nothing, since a StateFlow skips equal values.
        _filter.value = query ?: ""
    }

    /**
     * Add a [RearrangeListener] in order to be notified when the items of the [MultiviewAdapter]
     * have been rearranged.
     *
     * @param listener the listener of which to be notified
     * @return true if the [RearrangeListener] was added, false otherwise
     */
    fun addRearrangeListener(listener: RearrangeListener): Boolean {
        // ArrayList.add always returns true, so a listener added twice is notified twice per move.
        return rearrangeListeners.add(listener)
    }

    /**
     * Remove a [RearrangeListener] from this [MultiviewAdapter].
     *
     * @param listener the listener of which not to be notified anymore
     * @return true if the [RearrangeListener] was a part of the list of listeners
     */
    fun removeRearrangeListener(listener: RearrangeListener): Boolean {
        // Removes only the first occurrence of a listener added more than once.
        return rearrangeListeners.remove(listener)
    }

    /**
     * Remove all the [RearrangeListener]s.
     */
    fun clearListeners() {
        // After this, moves still reorder cells but nobody is informed.
        rearrangeListeners.clear()
    }
}
