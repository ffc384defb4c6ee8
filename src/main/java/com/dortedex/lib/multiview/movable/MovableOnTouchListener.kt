/*
 * Lets the user drag a view by touch inside its parent, keeping it within the parent's bounds
 * minus the system bar and display cutout insets. An ACTION_DOWN starts a drag: it refreshes the
 * limits and records the offset between the view and the finger. Each move then places the view
 * clamped to those limits, and release or cancel hands the final position to
 * MovableRelativePosition. The view and its parent are held weakly. After destroy, moves and saves
 * do nothing, and clampPosition falls back to the last limits it computed, if any.
 */
package com.dortedex.lib.multiview.movable

import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.lang.ref.WeakReference

internal class MovableOnTouchListener(
    view: View,
    private val movableRelativePosition: MovableRelativePosition
) : View.OnTouchListener {
    /**
     * Set from view.parent in init, so the view must already have a parent View when the listener
     * is built, or the cast throws.
     */
    private var weakView: WeakReference<View>?
    private var weakParent: WeakReference<View>?
    private var initialTouchXPosInView = 0f
    private var initialTouchYPosInView = 0f
    /**
     * The limits are in parent coordinates and are recomputed at each drag start and each
     * clampPosition call. They keep their old values if the view or the parent is gone.
     */
    private var yPosMax = 0f
    private var yPosMin = 0f
    private var xPosMax = 0f
    private var xPosMin = 0f
    private var isMoving = false
    /**
     * Becomes true after the first successful setLimits, so later clamps can still use the stale
     * limits after the references are cleared.
     */
    private var hasLimits = false

    init {
        weakView = WeakReference(view)
        weakParent = WeakReference(view.parent as View)
    }

    /**
     * While a drag is active, every event is consumed. Otherwise only ACTION_DOWN is consumed, and
     * returning false for anything else lets other handlers see it.
     */
    override fun onTouch(touchView: View, motionEvent: MotionEvent): Boolean = when {
        isMoving -> when (motionEvent.action) {
            MotionEvent.ACTION_MOVE -> {
                onMove(motionEvent)
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                onMoveCompleted()
                true
            }

            else -> true
        }

        motionEvent.action == MotionEvent.ACTION_DOWN -> {
            onMoveStarted(touchView, motionEvent)
            true
        }

        else -> false
    }

    fun destroy() {
        weakView?.clear()
        weakParent?.clear()
        weakView = null
        weakParent = null
    }

    private fun onMoveStarted(view: View, event: MotionEvent) {
        isMoving = true
        setLimits()

        // Example: view.x = 100 and rawX = 250 give an offset of -150. A finger later at rawX =
        // 300 moves the view to x = 150.
        initialTouchXPosInView = view.x - event.rawX
        initialTouchYPosInView = view.y - event.rawY
    }

    private fun onMove(event: MotionEvent) {
        // coerceIn would throw if min were greater than max, but setLimits never lets the maxima
        // drop below the minima.
        val newXPosInParent =
            (event.rawX + initialTouchXPosInView).coerceIn(xPosMin, xPosMax)
        val newYPosInParent =
            (event.rawY + initialTouchYPosInView).coerceIn(yPosMin, yPosMax)
        weakView?.get()?.let { view ->
            view.x = newXPosInParent
            view.y = newYPosInParent
        }
    }

    private fun onMoveCompleted() {
        isMoving = false

        // The position is saved only if both the view and the parent are still reachable.
        weakView?.get()?.let { view ->
            weakParent?.get()?.let { parent ->
                movableRelativePosition.savePosition(view, parent)
            }
        }
    }

    fun clampPosition(position: MovableRelativePosition.Position): MovableRelativePosition.Position =
        if (setLimits() || hasLimits) {
            MovableRelativePosition.Position(
                x = position.x.coerceIn(xPosMin, xPosMax),
                y = position.y.coerceIn(yPosMin, yPosMax)
            )
        } else {
            position
        }

    private fun setLimits(): Boolean {
        weakView?.get()?.let { view ->
            weakParent?.get()?.let { parent ->
                val mask = WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout()
                // Returns null while the parent is not attached, and every inset is then treated
                // as 0.
                val insets = ViewCompat.getRootWindowInsets(parent)?.getInsets(mask)
                xPosMin = insets?.left?.toFloat() ?: 0f
                yPosMin = insets?.top?.toFloat() ?: 0f
                // Example: parent width 1080, view width 300 and right inset 0 give xPosMax = 780.
                // If the view is wider than the space left, the maximum collapses to the left
                // inset and the view is pinned there.
                xPosMax = (
                        parent.width - view.width
                                - (insets?.right ?: 0)
                        ).toFloat()
                    .coerceAtLeast(xPosMin)
                yPosMax = (
                        parent.height - view.height
                                - (insets?.bottom ?: 0)
                        ).toFloat()
                    .coerceAtLeast(yPosMin)
                hasLimits = true
                return true
            }
        }

        return false
    }
}
