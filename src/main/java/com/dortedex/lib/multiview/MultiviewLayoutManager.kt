package com.dortedex.lib.multiview

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the multiview tiles out as a grid that shows columns x rows tiles on one screen, as the
 * MultiviewLayoutConfig says for the current orientation: each tile is one column wide and one
 * row high. Vertically the grid has one span per column and scrolls row by row; horizontally it
 * has one span per row.
 */
class MultiviewLayoutManager @JvmOverloads constructor(
    context: Context,
    private var layoutConfig: MultiviewLayoutConfig = MultiviewLayoutConfig(),
    reverseLayout: Boolean = false,
    orientation: Int = RecyclerView.VERTICAL
) : GridLayoutManager(context, 1, orientation, reverseLayout) {

    private var columns = 1
    private var rows = 1

    init {
        updateSpan(context.resources.configuration)
    }

    /** Takes the columns and rows of the given orientation. */
    fun updateSpan(configuration: Configuration) {
        columns = maxOf(1, layoutConfig.getColumns(configuration.orientation))
        rows = maxOf(1, layoutConfig.getRows(configuration.orientation))
        spanCount = if (orientation == RecyclerView.VERTICAL) columns else rows
        requestLayout()
    }

    /** Switches to another layout, in the orientation that the context shows. */
    fun updateLayout(context: Context?, layoutConfig: MultiviewLayoutConfig) {
        this.layoutConfig = layoutConfig
        context?.let { updateSpan(it.resources.configuration) }
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        sized(super.generateDefaultLayoutParams())

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams =
        sized(super.generateLayoutParams(c, attrs))

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams =
        sized(super.generateLayoutParams(lp))

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean =
        super.checkLayoutParams(lp) && lp.width == tileWidth() && lp.height == tileHeight()

    private fun sized(lp: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        lp.width = tileWidth()
        lp.height = tileHeight()
        return lp
    }

    private fun tileWidth(): Int {
        val available = width - paddingLeft - paddingRight
        return if (available > 0) available / columns else ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun tileHeight(): Int {
        val available = height - paddingTop - paddingBottom
        return if (available > 0) available / rows else ViewGroup.LayoutParams.MATCH_PARENT
    }
}
