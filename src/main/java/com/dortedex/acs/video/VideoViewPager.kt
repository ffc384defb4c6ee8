/*
 * Lets a ViewPager's swiping between pages be turned off and back on at run time.
 */
package com.dortedex.acs.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A [ViewPager] whose swiping between cameras can be turned off.
 */
class VideoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var isSwipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        isSwipeEnabled = enabled
    }

    /**
     * With swiping off, the pager neither intercepts nor handles touches, so touches reach the
     * page and the pager never drags. setCurrentItem still changes pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        isSwipeEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        isSwipeEnabled && super.onTouchEvent(ev)
}
