/*
 * Animates a floating button between hidden (alpha 0), minimized (0.5) and expanded (1), using
 * alpha fades and two loaded fade-and-slide animations. The view's own alpha is set first to 1 or
 * 0.5 from the caller's expanded flag, then an Animation runs on top of it. currentAlpha caches
 * the last value written with view.setAlpha so repeated writes are skipped. The fade-out and
 * slide-out paths both end in one shared listener that notifies the caller's AnimatorListener and
 * then hides the view.
 */
package com.dortedex.acs.video;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortedex.acs.R;

public class FloatingButtonAnimator {

    private static final float ALPHA_50 = 0.5f;
    private static final float ALPHA_100 = 1f;
    private static final float ALPHA_0 = 0f;

    private final View view;
    private final Animation fadeAndSlideIn;
    private final Animation fadeAndSlideOut;
    private final long durationShort;
    private final long durationLong;

    /**
     * -1 is not a valid alpha, so the first setAlpha call always writes to the view. The cache
     * follows only view.setAlpha, not the values that animations fill after they end.
     */
    private float currentAlpha = -1;

    private AnimatorListener animatorListener;

    public FloatingButtonAnimator(View view, Context context) {
        this.view = view;
        fadeAndSlideIn = AnimationUtils.loadAnimation(context, R.anim.fade_and_slide_in_top);
        fadeAndSlideOut = AnimationUtils.loadAnimation(context, R.anim.fade_and_slide_out_top);
        // The same Animation instance is reused for every slide-out, so its listener is attached
        // once here.
        fadeAndSlideOut.setAnimationListener(hideOnAnimationEndListener);
        durationShort = context.getResources().getInteger(R.integer.fade_duration_short);
        durationLong = context.getResources().getInteger(R.integer.fade_duration_long);
    }

    void fadeIn(boolean isExpanded) {
        setAlphaValue(isExpanded);
        // The animation's alpha is applied together with the view alpha set just before, so a
        // minimized button fades in toward 0.5 and an expanded one toward 1. fillAfter keeps the
        // end value.
        view.startAnimation(getAlphaAnimation(ALPHA_0, ALPHA_100, durationShort, true));
    }

    public interface AnimatorListener {
        void onAnimationEnd();
    }

    /**
     * Only the latest listener is kept; a later fadeOut or fadeAndSlideOut replaces an earlier one
     * before it fires.
     */
    void fadeOut(boolean isExpanded, AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        setAlphaValue(isExpanded);
        // fillAfter is false, so the animation's end value is dropped; the end listener sets alpha
        // 0 so the button does not reappear.
        Animation alphaAnimation = getAlphaAnimation(ALPHA_100, ALPHA_0, durationShort, false);
        alphaAnimation.setAnimationListener(hideOnAnimationEndListener);
        view.startAnimation(alphaAnimation);
    }

    void hide() {
        setAlpha(ALPHA_0);
    }

    void fadeAndSlideIn(boolean isExpanded) {
        setAlphaValue(isExpanded);
        view.startAnimation(fadeAndSlideIn);
    }

    void fadeAndSlideOut(boolean isExpanded, AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        setAlphaValue(isExpanded);
        view.startAnimation(fadeAndSlideOut);
    }

    void fadeToMinimized() {
        // Skipped when the view alpha was last written as 0.5; otherwise the 0.5 end value is kept
        // by fillAfter while the view alpha itself stays unchanged.
        if (currentAlpha != ALPHA_50) {
            AlphaAnimation alphaAnimation = getAlphaAnimation(ALPHA_100, ALPHA_50, durationLong, true);
            view.startAnimation(alphaAnimation);
        }
    }

    void fadeToExpanded() {
        // The view alpha goes to 1 first so the 0.5 to 1 animation ends fully opaque.
        setAlpha(ALPHA_100);
        view.startAnimation(getAlphaAnimation(ALPHA_50, ALPHA_100, durationLong, true));
    }

    private void setAlphaValue(boolean isExpanded) {
        if (isExpanded) {
            setAlpha(ALPHA_100);
        } else {
            setAlpha(ALPHA_50);
        }
    }

    private void setAlpha(float alpha) {
        if (currentAlpha != alpha) {
            currentAlpha = alpha;
            view.setAlpha(alpha);
        }
    }

    private AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, long duration, boolean fillAfter) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(fillAfter);
        return alphaAnimation;
    }

    /**
     * Shared by fadeOut and fadeAndSlideOut: it notifies the stored caller listener first, then
     * forces alpha 0.
     */
    private final Animation.AnimationListener hideOnAnimationEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // not using
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animatorListener != null) {
                animatorListener.onAnimationEnd();
            }
            hide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // not using
        }
    };
}
