/*
 * Shrinks a view to scale 0 (implode) or grows it to scale 1 (explode) on both axes over 150 ms
 * with a fast-out linear-in curve, using the view's ViewPropertyAnimator. The optional listener
 * receives the animation's start and end callbacks.
 */
package com.dortedex.acs.helpers

import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

object ImplodeExplodeAnimator {
    private const val ANIMATION_DURATION: Long = 150

    fun implode(view: View, listener: AnimatorListenerAdapter?) {
        animate(view, listener, 0f)
    }

    fun explode(view: View, listener: AnimatorListenerAdapter?) {
        animate(view, listener, 1f)
    }

    /**
     * The view reuses its animator, so a null listener also clears any listener left by an earlier
     * call.
     */
    private fun animate(view: View, listener: AnimatorListenerAdapter?, scale: Float) {
        view.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(FastOutLinearInInterpolator())
                .setListener(listener)
                .start()
    }
}
