/*
 * Shows a Balloon tooltip on the anchor view and shows or dismisses it as the isVisible LiveData
 * changes under the lifecycle owner. Building the object resolves the string resources, builds the
 * balloon and starts observing isVisible. show claims the isShowing flag, then on an IO coroutine
 * asks the data store whether the show limit allows a display, shows the balloon and increments
 * the count. Dismissing through the balloon's listener or through dismiss clears the flag so a
 * later true value can show it again.
 */
package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.dortedex.lib.ui.extensions.setArrowAlignment
import com.dortedex.lib.ui.extensions.setPadding
import com.dortedex.lib.ui.extensions.showBalloon
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayAnimation
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HighlightFeature @JvmOverloads internal constructor(
    private val context: Context,
    private val anchor: View,
    private val data: HighlightFeatureData,
    private val isVisible: LiveData<Boolean>,
    private val lifecycleOwner: LifecycleOwner,
    private val dataStore: HighlightDataStore = HighlightDataStore.instance,
) {
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by show before the limit check and cleared on dismiss, so repeated true values start at
     * most one check and display at a time.
     */
    private val isShowing = AtomicBoolean(false)
    /**
     * Delegated value built from the resolved title, optional subtext and optional action text;
     * the result is parsed as HTML when the balloon is built.
     */
    private val textContent by HighlightTextContent(
        context.getString(data.titleResource),
        data.subtextResource?.let { context.getString(it) },
        data.actionTextResource?.let { context.getString(it) }
    )
    private val balloon = Balloon.Builder(context).apply {
        setLifecycleOwner(lifecycleOwner)
        setWidthRatio(data.widthRatio)
        // Integer.MIN_VALUE is Balloon's wrap-content value, so the height follows the text.
        setHeight(Integer.MIN_VALUE)
        setAlpha(data.alpha)
        setText(HtmlCompat.fromHtml(textContent, HtmlCompat.FROM_HTML_MODE_COMPACT))
        data.textColorResource?.let { setTextColorResource(it) }
        setPadding(data.padding)
        setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
        setArrowAlignment(data.position)
        setArrowColorMatchBalloon(true)
        setIconDrawable(data.icon)
        setBackgroundDrawable(data.backgroundDrawable)
        setBalloonAnimation(BalloonAnimation.OVERSHOOT)
        setDismissWhenClicked(data.shouldDismissOnDialogClick)
        setDismissWhenTouchOutside(data.shouldDismissWhenClickOutside)
        setIsVisibleOverlay(data.overlay.overlayIsVisible)
        setOverlayShape(data.overlay.overlayShape.shape())
        setOverlayColorResource(data.overlay.overlayColorResource)
        setBalloonOverlayAnimation(BalloonOverlayAnimation.FADE)
        setDismissWhenOverlayClicked(data.overlay.shouldDismissWhenOverlayClicked)
        // Clears isShowing after the caller's callback; setOnDialogDismissListener replaces this
        // listener, so data.onDismissListener then no longer runs.
        setOnBalloonDismissListener {
            data.onDismissListener?.invoke()
            isShowing.set(false)
        }

        // The listener's result is passEventToAnchor's, so a touch on the overlay counts as
        // handled only when it falls on the anchor.
        if (data.shouldPassEventToAnchor) {
            setOnBalloonOverlayTouchListener { view, motionEvent ->
                view.performClick()
                passEventToAnchor(anchor, motionEvent)
            }
        }
    }.build()

    init {
        // LiveData delivers values only while lifecycleOwner is at least STARTED, and it sends the
        // latest value again when the owner becomes active.
        isVisible.observe(lifecycleOwner) {
            if (it) show() else dismiss()
        }
    }

    internal fun show() {
        if (!isShowing.compareAndSet(false, true)) return
        scope.launch {
            // When the store refuses, the balloon is not shown.
            if (!shouldShow()) return@launch
            anchor.showBalloon(balloon, data.position)
            incrementShowCount()
        }
    }

    internal fun setOnDialogDismissListener(block: () -> Unit) {
        balloon.setOnBalloonDismissListener {
            block()
            isShowing.set(false)
        }
    }

    fun dismiss() {
        balloon.dismiss()
        isShowing.set(false)
    }

    /**
     * Example: with the anchor visible at (100,200)-(300,260), a touch at raw (150,230) goes to
     * the root view, and a touch at (150,300) returns false.
     */
    private fun passEventToAnchor(anchor: View, event: MotionEvent): Boolean {
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        return if (rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            // the event is inside the bounds of the anchor, so let's pass it on
            anchor.rootView.dispatchTouchEvent(event)
        } else {
            // the event is outside the anchor's bounds, leave it unhandled
            false
        }
    }

    private suspend fun incrementShowCount() {
        // With no limit set, nothing is counted.
        data.highlightShowLimit?.let { showLimit ->
            dataStore.incrementShowCount(showLimit.name)
        }
    }

    internal fun removeObserver() {
        // This removes every observer that lifecycleOwner holds on isVisible, not only the one
        // added in init.
        isVisible.removeObservers(lifecycleOwner)
    }

    private suspend fun shouldShow(): Boolean {
        return dataStore.shouldShowHighlightFeature(data.highlightShowLimit)
    }
}
