/*
 * Builds ViewPropertyAnimators that scale a view down to nothing or up from nothing to full size
 * over a quarter second; callers start them and can hear their end through a listener.
 */
package com.dortedex.lib.doorstation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/** The animations of the call buttons: a button shrinks away (implode) or grows in (explode). */
public final class CallAnimationFactory {

    private static final long DURATION_MILLIS = 250;

    private CallAnimationFactory() {
    }

    public static ViewPropertyAnimator getImplodeAnimator(View view) {
        return getImplodeAnimator(view, null);
    }

    /**
     * A view's animate() hands back the same animator each time, so setListener replaces any
     * listener left from an earlier animation; the one-argument overload passes null and clears
     * it.
     */
    public static ViewPropertyAnimator getImplodeAnimator(View view, Animator.AnimatorListener listener) {
        return view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(DURATION_MILLIS)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(listener);
    }

    public static ViewPropertyAnimator getExplodeAnimator(View view, Animator.AnimatorListener listener) {
        // Scale is forced to 0 first so the animation always starts from nothing, even on a view
        // that was showing; the overshoot then passes 1 briefly before settling.
        view.setScaleX(0f);
        view.setScaleY(0f);
        return view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(DURATION_MILLIS)
                .setInterpolator(new OvershootInterpolator())
                .setListener(listener);
    }
}
