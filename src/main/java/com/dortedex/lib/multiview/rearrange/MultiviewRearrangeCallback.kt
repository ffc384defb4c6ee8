/*
 * Adds a lifecycle gate to RearrangeCellCallback: long-press drags start only while the lifecycle
 * is at least STARTED. onMove checks again, so a drag still under way when the lifecycle drops
 * below STARTED moves no more tiles.
 */
package com.dortedex.lib.multiview.rearrange

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback

/**
 * Drag-to-rearrange for the multiview tiles, active only while the view's lifecycle is at least
 * started.
 */
internal class MultiviewRearrangeCallback(
    private val lifecycle: Lifecycle,
    listener: CellActionListener
) : RearrangeCellCallback(listener) {

    override fun isLongPressDragEnabled(): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            super.onMove(recyclerView, viewHolder, target)
}
