/*
 * A RelativeLayout that holds a StreamView as a draggable floating window. Its position survives
 * layouts, inset changes and configuration changes through one MovableRelativePosition shared by
 * all instances. configure sizes the view from its current layout params, installs the drag and
 * inset listeners and inflates the stream. onLayout restores the saved position clamped to the
 * current limits. While configChangeInProgress is set, onLayout and the insets listener stay out
 * of the way so that the config-change handler can re-lay the view and animate it to its new spot.
 */
package com.dortedex.lib.multiview.movable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.R
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.dortedex.lib.multiview.stream.StreamViewResource

class MovableStreamView : RelativeLayout {
    private var streamView: StreamView? = null
    /**
     * Replaced only through createMovableOnTouchListener, which destroys the previous listener.
     * Layout, inset and animation code use it to clamp positions.
     */
    internal var movableOnTouchListener: MovableOnTouchListener? = null
    /**
     * True from a configuration change until the view has moved to its new spot. It stops onLayout
     * and the insets listener from snapping the view while it animates.
     */
    internal var configChangeInProgress = false

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun configure(
        streamViewResource: StreamViewResource,
        streamViewColors: StreamViewColors,
        streamAspect: Float = 1.0f
    ) {
        clipToOutline = true
        AxisLog.d("Configuring and adjusting the view with aspect: $streamAspect")

        // Both branches start from the current layoutParams.width, so layoutParams must already
        // hold a pixel width. Example: with width 400, aspect 0.5 gives width 200, and aspect 2
        // gives height 200.
        if (streamAspect < 1.0f) {
            layoutParams.width = (layoutParams.width * streamAspect).toInt()
        } else {
            layoutParams.height = (layoutParams.width / streamAspect).toInt()
        }

        // The touch listener casts the parent in its constructor, so configure must run after this
        // view has been added to a parent View.
        setOnTouchListener(createMovableOnTouchListener())
        setupInsetsClampListener()

        streamView = (LayoutInflater.from(context)
            .inflate(R.layout.stream, this, false) as StreamView)
            .also {
                addView(it)
                it.init(streamViewColors, false, null, true)
                it.configure(streamViewResource)
            }
    }

    private fun setupInsetsClampListener() {
        // On each inset change, the current position is clamped into the new limits. Any running
        // animation is cancelled first so it cannot carry the view back out.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            if (configChangeInProgress) return@setOnApplyWindowInsetsListener insets

            movableOnTouchListener?.let { movableOnTouchListener ->
                (parent as? View)?.let { parentView ->
                    animate().cancel()
                    val currentPosition = MovableRelativePosition.Position(x, y)
                    val newPosition = movableOnTouchListener.clampPosition(currentPosition)
                    // The position is saved only when clamping actually moved the view.
                    if (newPosition != currentPosition) {
                        reposition(newPosition)
                        movableRelativePosition.savePosition(this, parentView)
                    }
                }
            }

            // The insets are passed on unconsumed.
            insets
        }
    }

    /**
     * Takes every touch event away from the StreamView child so the drag listener always sees the
     * gesture. It also stops ancestors from intercepting, so a scrolling parent cannot steal the
     * drag.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //Cancel any ongoing animation; the position is restored after the next layout.
        animate().cancel()
        // Set before the next layout so that onLayout does not restore the old position against
        // the new parent size.
        configChangeInProgress = true

        addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removed first so that this handler runs on one layout only.
                    view.removeOnLayoutChangeListener(this)

                    val parentView = this@MovableStreamView.parent as? View
                    if (parentView == null) {
                        configChangeInProgress = false
                        return
                    }

                    // Installs a fresh listener and destroys the old one. Its clampPosition then
                    // works from the new view and parent sizes.
                    val movableOnTouchListener = createMovableOnTouchListener().also {
                        this@MovableStreamView.setOnTouchListener(it)
                    }

                    // Null means nothing is stored for this view, which leads to the fallback at
                    // the end of this handler.
                    val newPosition = movableRelativePosition.getExactPosition(
                        this@MovableStreamView,
                        parentView
                    )?.let {
                        movableOnTouchListener.clampPosition(it)
                    }

                    //Reposition with animation
                    newPosition?.let {
                        this@MovableStreamView.animate()
                            .x(it.x)
                            .y(it.y)
                            .setDuration(300)
                            .setListener(object : AnimatorListenerAdapter() {
                                // Insets may have changed during the animation while the insets
                                // listener was suppressed, so the final spot is clamped again and
                                // then saved.
                                override fun onAnimationEnd(animation: Animator) {
                                    this@MovableStreamView.movableOnTouchListener?.let { movableOnTouchListener ->
                                        val currentPosition = MovableRelativePosition.Position(
                                            this@MovableStreamView.x,
                                            this@MovableStreamView.y
                                        )
                                        val newPosition = movableOnTouchListener
                                            .clampPosition(currentPosition)
                                        if (newPosition != currentPosition) {
                                            this@MovableStreamView.reposition(newPosition)
                                        }
                                    }

                                    (this@MovableStreamView.parent as? View)?.also {
                                        movableRelativePosition.savePosition(
                                            this@MovableStreamView,
                                            it
                                        )
                                    }
                                    // The flag is cleared and the listener removed before
                                    // requestApplyInsets, so that the inset pass clamps normally
                                    // instead of returning early.
                                    configChangeInProgress = false
                                    this@MovableStreamView.animate().setListener(null)
                                    ViewCompat.requestApplyInsets(this@MovableStreamView)
                                }
                            })
                            .start()
                    } ?: this@MovableStreamView.apply {
                        reposition(MovableRelativePosition.Position(0.0F, 0.0F))
                        configChangeInProgress = false
                    }
                }
            }
        )
    }

    private fun createMovableOnTouchListener(): MovableOnTouchListener {
        // The old listener drops its view and parent references before the new one takes its
        // place.
        movableOnTouchListener?.destroy()
        return MovableOnTouchListener(
            view = this,
            movableRelativePosition = movableRelativePosition
        ).also {
            this.movableOnTouchListener = it
        }
    }

    /**
     * A hidden view does not start its stream.
     */
    fun activate() {
        if (visibility == View.VISIBLE) {
            streamView?.activate()
        }
    }

    fun deactivate() = streamView?.deactivate()

    fun cleanUp() = streamView?.deConfigure()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Runs before super.onLayout. During a config change this is skipped so that layout passes
        // cannot interrupt the animation.
        if (!configChangeInProgress) {
            (parent as? View)?.let {
                val persistedPosition = getOrSavePosition(it)
                val newPosition = movableOnTouchListener?.clampPosition(persistedPosition)
                    ?: persistedPosition
                reposition(newPosition)
                // The position is written back only when clamping changed it.
                if (newPosition != persistedPosition) {
                    movableRelativePosition.savePosition(this, it)
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * On the first layout with nothing stored, the current x and y are saved and then used as the
     * position.
     */
    private fun getOrSavePosition(parentView: View) =
        movableRelativePosition.getExactPosition(this, parentView).let {
            if (it == null) {
                movableRelativePosition.savePosition(this, parentView)
                MovableRelativePosition.Position(x, y)
            } else {
                it
            }
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is cleared before cancelling, so the cancel cannot run the config-change
        // end callback, which would save a position and request insets.
        this.animate().setListener(null)
        this.animate().cancel()
        configChangeInProgress = false
        movableOnTouchListener?.destroy()
        movableOnTouchListener = null
    }

    /**
     * Sets x and y in parent coordinates, which include translation. It does not change the layout
     * bounds.
     */
    internal fun reposition(position: MovableRelativePosition.Position) {
        x = position.x
        y = position.y
    }

    companion object {
        /**
         * Shared by every MovableStreamView and reachable from outside the class, so all instances
         * read and write the same stored positions.
         */
        var movableRelativePosition = MovableRelativePosition()
    }
}
