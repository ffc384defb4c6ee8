/*
 * Bottom-aligned panel with a header, a divider and a RecyclerView of on-screen buttons, able to
 * navigate a tree of feature groups. The full constructor creates the adapter, wraps the adapter's
 * current list in a root header and adds the three child views in that order. As the list
 * listener, it opens a group by pushing a header whose parent is the current header, and goes back
 * by restoring a given parent. attachAndReset returns to the root header before re-attaching the
 * header view model.
 */
package com.dortedex.acs.onscreenbuttons

import android.content.Context
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortedex.acs.R
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeatureGroup
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.onscreenbuttons.onscrenviewmodels.OnScreenHeaderViewModel

class OnScreenButtonsList : LinearLayout, OnScreenListListener {

    /**
     * Stays null with the one-argument constructor, and then no header or list is built.
     */
    var adapter: OnScreenButtonsListAdapter? = null
    private var headerViewModel: OnScreenHeaderViewModel? = null

    constructor(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        parentView: OnScreenButtonsParentView,
        system: SystemInfo,
        camera: Camera
    ) : this(context) {
        // Created first because the header captures its list and createRecyclerView only sets the
        // adapter when it is non-null.
        adapter = OnScreenButtonsListAdapter(
            lifecycleOwner, this, parentView, system, camera
        )
        val rootHeaderTitle =
            context.getString(R.string.on_screen_button_root_header_title)
        // A null parent marks the root header, which is where navigateToRoot stops.
        val header = OnScreenHeader(rootHeaderTitle, adapter?.onScreenButtonList, null)
        headerViewModel = OnScreenHeaderViewModel(header, this)
        val headerHeight =
            context.resources.getDimension(R.dimen.on_screen_button_view_height)
                .toInt()
        // RelativeLayout params with ALIGN_PARENT_BOTTOM, so the panel expects a RelativeLayout
        // parent to pin it to the bottom.
        val rootLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            headerHeight
        )
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        orientation = VERTICAL
        layoutParams = rootLayoutParams
        addView(
            OnScreenHeaderView(context, lifecycleOwner, headerViewModel!!)
        )
        addView(createViewDivider(context))
        addView(createRecyclerView(context))
    }

    constructor(context: Context) : super(context)

    /**
     * The adapter's list is read before updateAdapter replaces it, so the new header stores the
     * list to return to. For example, opening group A from the root gives a header (A.niceName,
     * rootList, rootHeader). Null buttons are dropped.
     */
    override fun onFeatureGroupNavigation(oscFeatureGroup: OSCFeatureGroup, oscButtonList: List<OnScreenButton?>) {
        headerViewModel?.updateHeader(
            OnScreenHeader(
                oscFeatureGroup.niceName, adapter?.onScreenButtonList, headerViewModel?.onScreenHeader
            )
        )
        adapter?.updateAdapter(oscButtonList.filterNotNull())
    }

    /**
     * The parent header carries both the list and the title to restore.
     */
    override fun onListBack(parent: OnScreenHeader) {
        adapter?.updateAdapter(parent.list)
        headerViewModel?.updateHeader(parent)
    }

    fun attachAndReset() {
        // Runs only below the root, meaning the current header has a parent.
        headerViewModel?.onScreenHeader?.parent?.apply {
            navigateToRoot(headerViewModel!!.onScreenHeader?.parent!!)
        }
        headerViewModel?.attach(this)
    }

    fun cleanup() {
        headerViewModel?.cleanup()
    }

    /**
     * Walks up the parent chain recursively. From C with parent B whose parent A is the root,
     * navigateToRoot(B) recurses to A and shows A's list and header.
     */
    private fun navigateToRoot(onScreenHeader: OnScreenHeader) {
        if (onScreenHeader.parent != null) {
            navigateToRoot(onScreenHeader.parent!!)
        } else {
            adapter?.updateAdapter(onScreenHeader.list)
            headerViewModel?.updateHeader(onScreenHeader)
        }
    }

    /**
     * Fixed height from its dimension resource, with a vertical divider between rows.
     * setHasFixedSize relies on that fixed height.
     */
    private fun createRecyclerView(context: Context): RecyclerView {
        val recyclerView = RecyclerView(context)
        val recyclerViewHeight =
            context.resources.getDimension(R.dimen.on_screen_recycler_view_height)
                .toInt()
        val recyclerViewLayoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            recyclerViewHeight
        )
        recyclerView.setBackgroundColor(
            context.resources.getColor(
                R.color.on_screen_view_background, null
            )
        )
        val dividerItemDecoration =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val divider =
            ContextCompat.getDrawable(context, R.drawable.on_screen_view_divider)
        // If the drawable is missing, the decoration keeps its default divider.
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutParams = recyclerViewLayoutParams
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        if (adapter != null) {
            recyclerView.adapter = adapter
        }
        return recyclerView
    }

    /**
     * Thin strip between the header and the list, with its height from the border size resource.
     */
    private fun createViewDivider(context: Context): LinearLayout {
        val viewDivider = LinearLayout(context)
        val viewDividerHeight =
            context.resources.getDimension(R.dimen.on_screen_border_size)
                .toInt()
        val viewDividerLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            viewDividerHeight
        )
        viewDivider.layoutParams = viewDividerLayoutParams
        viewDivider.setBackgroundColor(context.getColor(R.color.on_screen_view_border))
        return viewDivider
    }
}
