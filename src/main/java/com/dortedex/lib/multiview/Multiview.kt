/*
 * Shows its items as a RecyclerView that accepts only a MultiviewAdapter, and installs its own
 * layout manager, item decoration, pool size and D-pad key handling when constructed. Colors read
 * from XML attributes and an optional PlaybackController are held in fields. This class passes
 * them to the adapter only inside setAdapter, so they reach an adapter only if they are set before
 * it. Rearranging works through an ItemTouchHelper tied to a Lifecycle. activate and inactivate
 * walk the visible positions to start or stop stream items.
 */
package com.dortedex.lib.multiview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.extensions.getCurrentVisibleItemPositions
import com.dortedex.lib.multiview.playback.MultiviewPlaybackStateListener
import com.dortedex.lib.multiview.playback.PlaybackController
import com.dortedex.lib.multiview.rearrange.MultiviewRearrangeCallback
import com.dortedex.lib.multiview.rearrange.RearrangeListener
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper

class Multiview : RecyclerView, MultiviewControls {

    /**
     * The value is handed to GravitySnapHelper: START snaps items to the leading edge and TOP to
     * the top edge.
     */
    enum class GravitySnap(val value: Int) {
        HORIZONTALLY(Gravity.START),
        VERTICALLY(Gravity.TOP)
    }

    /**
     * A new instance is made on each attach call, and detaching only unbinds it from this view.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Filled only by the constructors that receive an AttributeSet, so with the context-only
     * constructor it stays null and setAdapter passes no colors.
     */
    private var streamViewColors: StreamViewColors? = null
    /**
     * Null means live mode; setPlaybackMode sets it and setLiveMode clears it.
     */
    var playbackController: PlaybackController? = null
        private set

    val adapterSize: Int
        get() = adapter?.itemCount ?: 0

    /**
     * Needs an adapter to be set, and setAdapter guarantees that any adapter present is a
     * MultiviewAdapter.
     */
    private val multiviewAdapter: MultiviewAdapter
        get() = adapter as MultiviewAdapter

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup()
        setupCustomAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
        setupCustomAttributes(attrs)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val multiviewLayoutManager: MultiviewLayoutManager? = layoutManager as? MultiviewLayoutManager
        multiviewLayoutManager?.run {
            // Read before updateSpan because changing the span moves items between rows; if item 7
            // was first visible, the list scrolls back to 7 afterwards.
            val firstVisibleItemPosition =
                    findFirstVisibleItemPosition()
            updateSpan(newConfig)
            scrollToPosition(firstVisibleItemPosition)
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        // A null adapter just clears the view and skips the type check and the hand-over below.
        adapter?.run {
            require(this is MultiviewAdapter) { "Multiview only supports MultiviewAdapter" }
            streamViewColors?.run { (adapter as MultiviewAdapter).setStreamColors(this) }
            playbackController?.run { (adapter as MultiviewAdapter).setPlaybackController(this) }
        }
    }

    /**
     * Multiview filtering
     * @param nameQuery i.e. "Cam"
     */
    fun nameFilter(nameQuery: String?) = multiviewAdapter.filter(nameQuery)

    @Deprecated(message = "API responsibility changed, see attach/detachRearrangeCamerasListener",
        replaceWith = ReplaceWith("attachRearrangeCamerasListener(listener, lifecycle"))
    fun enableRearrangeCameras(listener: RearrangeListener, lifecycle: Lifecycle) =
            attachRearrangeCamerasListener(listener, lifecycle)

    /**
     * Add listener for camera rearrangement
     * @param listener listener consisting for listeners sequence (onDragStarted, onDragFinished, onOrderChanged)
     * @param lifecycle lifecycle for tie up rearrangement observers with view lifecycle (i.e. if view gets destroyed, rearrangement job is stopped as well)
     */
    fun attachRearrangeCamerasListener(listener: RearrangeListener, lifecycle: Lifecycle) {
        setItemTouchHelper(multiviewAdapter, lifecycle)
        multiviewAdapter.addRearrangeListener(listener)
    }

    /**
     * Remove previous added listeners consisting for listeners sequence (onDragStarted, onDragFinished, onOrderChanged)
     * @param listener
     */
    fun detachRearrangeCamerasListener(listener: RearrangeListener) {
        multiviewAdapter.removeRearrangeListener(listener)
        // Unbinding the helper stops all dragging, even if other listeners are still registered
        // with the adapter.
        itemTouchHelper?.attachToRecyclerView(null)
    }

    /**
     * Define multiview scroll behaviour
     */
    fun activateGravitySnapHelper(gravity: GravitySnap) {
        // A fraction of 1f caps a fling at one view length, and 50 ms per inch sets the snap
        // speed; RecyclerView keeps a single fling listener, so attaching a second helper makes
        // SnapHelper throw.
        val snapHelper = GravitySnapHelper(gravity.value)
        snapHelper.apply {
            setMaxFlingSizeFraction(1f)
            setScrollMsPerInch(SCROLL_SPEED)
        }.attachToRecyclerView(this)
    }

    /**
     * Allows to listen for playback and setter for some ui elements
     */
    fun setPlaybackMode(multiviewPlaybackStateListener: MultiviewPlaybackStateListener) {
        // Replaces the controller, but an adapter that is already set keeps the controller it
        // received in setAdapter.
        playbackController = PlaybackController(this, multiviewPlaybackStateListener)
    }

    fun setLiveMode() {
        playbackController = null
    }

    /**
     * Returns null if the layout manager is not a LinearLayoutManager or no view is laid out at
     * that position, for example when it is scrolled off screen.
     */
    fun findViewHolder(position: Int): ViewHolder? = (layoutManager as? LinearLayoutManager)?.findViewByPosition(position)?.run {
        findContainingViewHolder(this)
    }

    override fun activate() {
        activateVisibleHolders(true)
        AxisLog.d("Activate all visible cells.")
    }

    override fun inactivate() {
        activateVisibleHolders(false)
        AxisLog.d("Deactivate all visible cells.")
    }

    private fun setup() {
        layoutManager = MultiviewLayoutManager(context)
        addItemDecoration(MultiviewItemDecoration())
        // Tells RecyclerView that adapter changes never resize the view itself, so item updates
        // skip a full relayout.
        setHasFixedSize(true)
        // Keeps up to 16 scrapped holders of view type 0 for reuse instead of inflating new ones,
        // above RecyclerView's default of 5 per type.
        recycledViewPool.setMaxRecycledViews(0,
                POOL_MAX_SIZE)
        configureDpadNavigation()
    }

    private fun setupCustomAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Multiview, 0, 0)
        val outValue = TypedValue()
        // The raw float from this dimen is the snapshot alpha used only when the XML attribute is
        // absent.
        typedArray.resources.getValue(R.dimen.default_item_snapshot_dimming, outValue, true)
        streamViewColors = StreamViewColors(
                itemBackgroundColor = typedArray.getColor(R.styleable.Multiview_axis_itemBackgroundColor,
                        typedArray.resources.getColor(R.color.item_background, null)),
                itemErrorTextColor = typedArray.getColor(R.styleable.Multiview_axis_itemErrorTextColor,
                        typedArray.resources.getColor(R.color.item_error_icon, null)),
                itemInfoTextColor = typedArray.getColor(R.styleable.Multiview_axis_itemInfoTextColor,
                        typedArray.resources.getColor(R.color.item_info_text, null)),
                itemNameTextColor = typedArray.getColor(R.styleable.Multiview_axis_itemNameTextColor,
                        typedArray.resources.getColor(R.color.item_text, null)),
                itemProgressColor = typedArray.getColor(R.styleable.Multiview_axis_itemProgressColor,
                        typedArray.resources.getColor(R.color.item_progress, null)),
                itemNameTextShadowColor = typedArray.getColor(R.styleable.Multiview_axis_itemNameTextShadowColor,
                        typedArray.resources.getColor(R.color.background, null)),
                snapshotAlpha = typedArray.getFloat(R.styleable.Multiview_axis_itemSnapshotAlpha,
                        outValue.float))
        // Must come after every read from typedArray, since the array is returned to a shared
        // pool.
        typedArray.recycle()
    }

    /**
     * Consumes only key-down presses of D-pad left or right and returns false for all else, so
     * other keys keep their normal handling. With items 2 to 4 completely visible out of 10, left
     * scrolls to item 1 and right scrolls by item 2's decorated width. Right does nothing once the
     * last item is completely visible.
     */
    private fun onDelegatedKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false

        val multiviewLayoutManager = layoutManager as? MultiviewLayoutManager ?: return false
        val multiviewItemPosition = multiviewLayoutManager.findFirstCompletelyVisibleItemPosition()
        // When no item is completely visible, for example one item wider than the view, the key is
        // not consumed.
        if (multiviewItemPosition == NO_POSITION) return false

        val key = keyCode.takeIf { listOf(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT).contains(it) } ?: return false

        if(key == KEYCODE_DPAD_LEFT && multiviewItemPosition > 0){
            smoothScrollToPosition((multiviewItemPosition - 1))
            return true
        }
        if(key == KEYCODE_DPAD_RIGHT && multiviewLayoutManager.findLastCompletelyVisibleItemPosition() < multiviewAdapter.itemCount - 1) {
            // The first completely visible view sets the step width, so items of equal width
            // advance by exactly one.
            val view = multiviewLayoutManager.findViewByPosition(multiviewItemPosition) ?: return false
            smoothScrollBy(multiviewLayoutManager.getDecoratedMeasuredWidth(view), 0)
            return true
        }

        return false
    }

    private fun configureDpadNavigation() {
        setOnKeyListener { _, keyCode, event -> onDelegatedKey(keyCode, event!!) }
    }

    private fun setItemTouchHelper(adapter: MultiviewAdapter, lifecycle: Lifecycle) {
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = ItemTouchHelper(MultiviewRearrangeCallback(lifecycle, adapter))
        itemTouchHelper?.attachToRecyclerView(this)
    }

    /**
     * Only holders laid out between the first and last visible positions are touched, and the safe
     * cast skips every holder that is not a StreamViewViewHolder.
     */
    private fun activateVisibleHolders(status: Boolean) {
        (layoutManager as? LinearLayoutManager)?.run {
            // A null result from getCurrentVisibleItemPositions leaves all holders unchanged.
            getCurrentVisibleItemPositions()?.run {
                // The range includes both ends, so a single visible item still gets updated.
                for (i in firstVisible..lastVisible) {
                    when (status) {
                        true -> (findViewHolder(i) as? StreamViewViewHolder)?.activate()
                        false -> (findViewHolder(i) as? StreamViewViewHolder)?.deactivate()
                    }
                }
            }
        }
    }

    private companion object {
        const val POOL_MAX_SIZE = 16
        const val SCROLL_SPEED = 50f
    }
}
