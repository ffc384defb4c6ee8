package com.dortedex.lib.multiview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a one-pixel gap on the right and bottom of every tile, so neighbouring tiles are told
 * apart. The layout manager sizes the tiles with the gap included.
 */
class MultiviewItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, GAP_PX, GAP_PX)
    }

    private companion object {
        const val GAP_PX = 1
    }
}
