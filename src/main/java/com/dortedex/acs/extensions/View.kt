/*
 * Extension functions that pad a view by the system bar and display cutout insets. Each public
 * function installs a window insets listener that rewrites chosen padding sides, then requests an
 * insets dispatch: at once if the view is attached, otherwise on its first attach. The "Stable"
 * variants read insets ignoring visibility, so padding does not jump when bars hide, and some also
 * pad synchronously from the activity decor view's root insets before any dispatch arrives.
 * Toolbar variants add a dimension resource's pixel height to the top padding. A view holds one
 * insets listener, so each call replaces whatever listener an earlier call set.
 */
package com.dortedex.acs.extensions

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Union mask of system bars and display cutout; getInsets with a mask yields the largest value per
 * side across the types, so a status bar top of 63 and a cutout top of 80 give a top of 80.
 */
val INSET_TYPES = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

fun View.applyTopInsetsPadding() {
    // updatePadding leaves bottom padding untouched, and returning the insets unconsumed lets
    // child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(INSET_TYPES)
        view.updatePadding(top = bars.top, left = bars.left, right = bars.right)
        insets
    }

    // When detached, the request waits for the first attach; the attach listener removes itself,
    // so later re-attaches do not request again.
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

fun View.applyBottomInsetsPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(INSET_TYPES)
        // Mirrors applyTopInsetsPadding with bottom instead of top; top padding is kept.
        view.updatePadding(bottom = bars.bottom, left = bars.left, right = bars.right)
        insets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

fun View.applyBottomOnlyInsetsPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(INSET_TYPES)
        // Only bottom changes; current left, top and right padding are kept, unlike
        // applyBottomInsetsPadding, which also overwrites left and right.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
        insets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

/**
 * Applies padding for all system bar insets (top, bottom, left, right) to this view.
 *
 * If [consumeInsets] is true, the insets are consumed and not passed further.
 */
fun View.applyAllInsetsPadding(consumeInsets: Boolean = false) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(INSET_TYPES)
        // All four sides are overwritten, discarding any padding set in layout.
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        // Returning CONSUMED means descendants see no insets, so only this view pads for them.
        if (consumeInsets) {
            WindowInsetsCompat.CONSUMED
        } else {
            insets
        }
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

fun View.applyStableTopInsetsPadding() {
    // Pads from the current root insets first so the first layout already has the top offset
    // before the asynchronous dispatch arrives.
    applyStableTopInsetsPaddingSynchronously()

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsetsIgnoringVisibility(INSET_TYPES)
        view.updatePadding(top = bars.top, left = bars.left, right = bars.right)
        insets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

internal fun View.applyStableTopInsetsPaddingSynchronously() {
    // Insets are null when the context is not itself an Activity or the decor view has no root
    // insets yet; padding is then left for the listener.
    val insets = (context as? Activity)
        ?.window
        ?.decorView
        ?.let(ViewCompat::getRootWindowInsets)

    if (insets != null) {
        val bars = insets.getInsetsIgnoringVisibility(INSET_TYPES)
        updatePadding(top = bars.top, left = bars.left, right = bars.right)
    }

    ViewCompat.requestApplyInsets(this)
}

fun View.applyStableTopInsetsPaddingWithToolbarOffset(
    @DimenRes toolbarHeightRes: Int,
    statusBarHiddenInLandscape: Boolean = false,
) {
    applyStableTopInsetsPaddingSynchronously(
        toolbarHeightRes = toolbarHeightRes,
        statusBarHiddenInLandscape = statusBarHiddenInLandscape,
    )

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val toolbarHeight = view.resources.getDimensionPixelSize(toolbarHeightRes)
        val topInset = insets.resolveTopInset(view, statusBarHiddenInLandscape)
        val bars = insets.getInsetsIgnoringVisibility(INSET_TYPES)

        // Bottom padding is kept. Example: toolbar height 168px and status bar top 63 give a top
        // padding of 231.
        view.setPadding(
            bars.left,
            topInset + toolbarHeight,
            bars.right,
            view.paddingBottom,
        )

        insets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

internal fun View.applyStableTopInsetsPaddingSynchronously(
    @DimenRes toolbarHeightRes: Int,
    statusBarHiddenInLandscape: Boolean = false,
) {
    val insets = (context as? Activity)
        ?.window
        ?.decorView
        ?.let(ViewCompat::getRootWindowInsets)
    // getDimensionPixelSize turns the dimension into whole pixels, so 56dp at density 3 gives 168.
    val toolbarHeight = resources.getDimensionPixelSize(toolbarHeightRes)

    if (insets != null) {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val bars = insets.getInsetsIgnoringVisibility(INSET_TYPES)
        // With the flag set in landscape, the top inset is 0 here, whereas the listener's
        // resolveTopInset uses the cutout top in that case.
        val topInset = if (statusBarHiddenInLandscape && isLandscape) 0 else bars.top

        setPadding(
            bars.left,
            topInset + toolbarHeight,
            bars.right,
            paddingBottom,
        )
    }

    ViewCompat.requestApplyInsets(this)
}

fun View.applyStableImmersiveInsetsPaddingWithToolbarOffset(
    @DimenRes toolbarHeightRes: Int,
) {
    val insets = (context as? Activity)
        ?.window
        ?.decorView
        ?.let(ViewCompat::getRootWindowInsets)

    // Runs even when insets are null, which still gives the toolbar offset with zero system bar
    // padding.
    applyImmersiveInsets(this, insets, toolbarHeightRes)

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        applyImmersiveInsets(view, windowInsets, toolbarHeightRes)
        windowInsets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

internal fun View.applyStableImmersiveInsetsPaddingWithToolbarOffsetSynchronously(
    @DimenRes toolbarHeightRes: Int,
) {
    val insets = (context as? Activity)
        ?.window
        ?.decorView
        ?.let(ViewCompat::getRootWindowInsets)

    // Same padding as the public variant but installs no listener, so later inset changes are not
    // followed.
    applyImmersiveInsets(this, insets, toolbarHeightRes)
    ViewCompat.requestApplyInsets(this)
}

fun View.applyHorizontalCutoutPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        view.updatePadding(left = cutout.left, right = cutout.right)
        insets
    }

    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}

private fun applyImmersiveInsets(
    view: View,
    insets: WindowInsetsCompat?,
    @DimenRes toolbarHeightRes: Int,
) {
    val toolbarHeight = view.resources.getDimensionPixelSize(toolbarHeightRes)
    // Orientation comes from the view's resources, so it reflects the configuration current at
    // each call.
    val isLandscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // In landscape only the toolbar offset is applied, system bar insets are ignored
    if (isLandscape) {
        view.setPadding(0, toolbarHeight, 0, 0)
        return
    }

    // Null insets make every side fall back to 0. Example in portrait: status bar 63, navigation
    // bar 126 and toolbar 168 give padding (0, 231, 0, 126).
    val bars = insets?.getInsetsIgnoringVisibility(INSET_TYPES)
    view.setPadding(
        bars?.left ?: 0,
        toolbarHeight + (bars?.top ?: 0),
        bars?.right ?: 0,
        bars?.bottom ?: 0,
    )
}

/**
 * Chooses the top inset for applyStableTopInsetsPaddingWithToolbarOffset. In landscape with the
 * status bar hidden, only the visible cutout top counts, so a notch on the left side gives 0 and
 * the view is offset by the toolbar height alone; otherwise the stable union top is used.
 */
private fun WindowInsetsCompat.resolveTopInset(
    view: View,
    statusBarHiddenInLandscape: Boolean,
): Int {
    val isLandscape = view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    return if (statusBarHiddenInLandscape && isLandscape) {
        getInsets(WindowInsetsCompat.Type.displayCutout()).top
    } else {
        getInsetsIgnoringVisibility(INSET_TYPES).top
    }
}
