package com.dortedex.lib.multiview.movable

import android.view.View

/**
 * Remembers where movable views were placed, per view id, relative to the room their parent gives
 * them (0 at the left or top, 1 at the right or bottom), so a view keeps its place when the
 * parent's size changes.
 */
class MovableRelativePosition {

    data class Position(val x: Float, val y: Float)

    private val relativePositions = HashMap<Int, Position>()

    fun savePosition(view: View, parent: View) {
        relativePositions[view.id] = Position(
            relative(view.x, parent.width - view.width),
            relative(view.y, parent.height - view.height),
        )
    }

    /** The position in the parent's coordinates, or null when none was saved for the view. */
    fun getExactPosition(view: View, parent: View): Position? =
        relativePositions[view.id]?.let {
            Position(it.x * (parent.width - view.width).coerceAtLeast(0),
                it.y * (parent.height - view.height).coerceAtLeast(0))
        }

    private fun relative(position: Float, room: Int): Float =
        if (room <= 0) 0f else (position / room).coerceIn(0f, 1f)
}
