/*
 * Applies window insets as padding for MainActivity's edge-to-edge layout and shows or hides the
 * system bars in landscape. The listener on mainRoot passes each insets pass on to the toolbar,
 * the bottom nav, the main fragment container, the main NavHost's current fragment view and, when
 * side navigation is not idle, the side container and its fragment. Each setup function installs a
 * listener that turns insets into padding, then asks for an insets pass right away or once the
 * view is attached. computeToolbarPadding is shared by the toolbar listener and the synchronous
 * update, and it picks cutout or stable insets from the orientation and landscapeSystemBarsMode.
 */
package com.dortedex.acs

import android.content.res.Configuration
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.dortedex.acs.extensions.INSET_TYPES

/**
 * Sends the same insets to each listed view in turn and returns them unchanged, so each view's own
 * listener decides which part it uses.
 */
internal fun MainActivity.setupMotionLayoutInsetsDispatch() {
    ViewCompat.setOnApplyWindowInsetsListener(binding.mainRoot) { _, insets ->
        // Dispatch insets to view + 전체 child fragment view tree (RecyclerView 등 안쪽까지)
        ViewCompat.dispatchApplyWindowInsets(binding.topToolbar, insets)
        ViewCompat.dispatchApplyWindowInsets(binding.navView, insets)
        ViewCompat.dispatchApplyWindowInsets(binding.navMainFragment, insets)
        // NavHost의 root를 dispatch하면 fragment 변경 대응 가능
        if (isNavMainInitialized) {
            // The primary navigation fragment of the NavHost's child manager is the fragment it
            // shows now, so a swapped fragment still gets insets; if it has no view yet, nothing
            // is sent.
            navMain.childFragmentManager.primaryNavigationFragment?.view?.let {
                ViewCompat.dispatchApplyWindowInsets(it, insets)
            }
        }
        // While side navigation is IDLE, neither the side container nor its fragment gets insets.
        if (sideNavigationState != MainActivity.SideNavigationState.IDLE) {
            ViewCompat.dispatchApplyWindowInsets(binding.navSideFragment, insets)
            if (isNavSideInitialized) {
                navSide.childFragmentManager.primaryNavigationFragment?.view?.let {
                    ViewCompat.dispatchApplyWindowInsets(it, insets)
                }
            }
        }
        insets
    }
}

internal fun MainActivity.setupEdgeToEdgeInsets() {
    // Uses insets ignoring visibility, so the padding stays the same when the bars are hidden for
    // a moment; the top padding is left as it is.
    ViewCompat.setOnApplyWindowInsetsListener(binding.navView) { view, insets ->
        val navViewInsets = insets.getInsetsIgnoringVisibility(INSET_TYPES)
        view.updatePadding(
            bottom = navViewInsets.bottom,
            left = navViewInsets.left,
            right = navViewInsets.right
        )
        insets
    }

    // An insets request is sent now if the view is in a window; otherwise it waits until the view
    // is attached, so the listener still runs once.
    binding.navView.run {
        if (isAttachedToWindow) {
            ViewCompat.requestApplyInsets(this)
        } else {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // The listener removes itself first, so attaching again later does not send
                    // another request.
                    removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(view)
                }

                override fun onViewDetachedFromWindow(view: View) = Unit
            })
        }
    }
}

internal fun MainActivity.setupFragmentContainerEdgeToEdgeInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(binding.navMainFragment) { view, insets ->
        // landscapeSystemBarsMode == HideAll일 때는 시스템바가 auto-hide 동작을 하기 때문에
        // bottom inset을 적용하지 않음.
        val bottomInset = if (landscapeSystemBarsMode is LandscapeSystemBarsMode.HideAll) {
            0
        } else {
            // Bottom inset of the bar types even while the bars are hidden, so the padding does
            // not jump when they show or hide.
            insets.getInsetsIgnoringVisibility(INSET_TYPES).bottom
        }

        // Example: with the nav visible, the bottom padding is 0 whatever the inset; with it GONE,
        // a mode other than HideAll, and a 48px inset, the bottom padding is 48.
        val isNavVisible = binding.navView.visibility != View.GONE
        // If BottomNavigationView is visible, let the view's natural layout (above navigation bar)
        // lift the content above the nav bar; when it is gone, apply the bottom inset.
        val finalBottomInset = if (isNavVisible) 0 else bottomInset

        // Keeps the current left, top and right padding and sets only the bottom.
        view.updatePadding(
            left = view.paddingLeft,
            top = view.paddingTop,
            right = view.paddingRight,
            bottom = finalBottomInset
        )
        insets
    }

    val fragmentInsetsView = binding.navMainFragment
    if (fragmentInsetsView.isAttachedToWindow) {
        ViewCompat.requestApplyInsets(fragmentInsetsView)
    } else {
        fragmentInsetsView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                fragmentInsetsView.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(view)
            }

            override fun onViewDetachedFromWindow(view: View) = Unit
        })
    }
}

internal fun MainActivity.setupToolbarEdgeToEdgeInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(binding.topToolbar) { view, insets ->
        val stableInsets = insets.getInsetsIgnoringVisibility(INSET_TYPES)
        // Cutout insets are read from the current state, while the bars use stable insets.
        val cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val toolbarPadding = computeToolbarPadding(view.resources.configuration.orientation, stableInsets, cutoutInsets)

        view.updatePadding(
            top = toolbarPadding.top,
            left = toolbarPadding.left,
            right = toolbarPadding.right,
        )
        insets
    }

    val insetsView = binding.topToolbar
    if (insetsView.isAttachedToWindow) {
        ViewCompat.requestApplyInsets(insetsView)
    } else {
        insetsView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                insetsView.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(view)
            }

            override fun onViewDetachedFromWindow(view: View) = Unit
        })
    }
}

/**
 * Order of cases: landscape with HideAll uses the cutout for all three sides, landscape with
 * HideStatusBar uses the cutout top with stable sides, and every other case uses stable insets.
 * Example: landscape HideStatusBar, cutout top 0, stable left 0 and right 96, gives top 0, left 0,
 * right 96.
 */
internal fun MainActivity.computeToolbarPadding(
    orientation: Int,
    stableInsets: Insets,
    cutoutInsets: Insets
): ToolbarPadding {
    val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
    val shouldUseCutout = (isLandscape && landscapeSystemBarsMode is LandscapeSystemBarsMode.HideAll)
    val shouldUseCutoutTop = shouldUseCutout || (isLandscape && landscapeSystemBarsMode is LandscapeSystemBarsMode.HideStatusBar)

    return when {
        shouldUseCutout -> ToolbarPadding(
            top = cutoutInsets.top,
            left = cutoutInsets.left,
            right = cutoutInsets.right
        )
        shouldUseCutoutTop -> ToolbarPadding(
            top = cutoutInsets.top,
            left = stableInsets.left,
            right = stableInsets.right
        )
        else -> ToolbarPadding(
            top = stableInsets.top,
            left = stableInsets.left,
            right = stableInsets.right
        )
    }
}

/**
 * Reads the root insets directly instead of waiting for an insets pass, and returns with no change
 * when they are null. The cutout is passed as NONE, so in landscape HideAll all three sides become
 * 0 and in HideStatusBar the top becomes 0. The bottom padding is kept.
 */
internal fun MainActivity.updateToolbarPaddingSynchronously(orientation: Int) {
    val windowInsets = ViewCompat.getRootWindowInsets(binding.root) ?: return
    val stableInsets = windowInsets.getInsetsIgnoringVisibility(INSET_TYPES)
    val cutoutInsets = Insets.NONE
    val toolbarPadding = computeToolbarPadding(orientation, stableInsets, cutoutInsets)

    binding.topToolbar.setPadding(
        toolbarPadding.left,
        toolbarPadding.top,
        toolbarPadding.right,
        binding.topToolbar.paddingBottom
    )
}

internal fun MainActivity.setLandscapeFullscreenMode(orientation: Int) {
    val window = this.window ?: return
    val decorView = window.decorView
    val controller = WindowCompat.getInsetsController(window, decorView)

    val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE

    // In HideAll the bars start hidden and a swipe shows them for a short time.
    if (isLandscape && landscapeSystemBarsMode is LandscapeSystemBarsMode.HideAll) {
        // 가로 모드에서 시스템 바 auto-hide 허용
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // 시스템 바 초기 숨김
        controller.hide(WindowInsetsCompat.Type.systemBars())
    } else if (isLandscape && landscapeSystemBarsMode is LandscapeSystemBarsMode.HideStatusBar) {
        // 가로 모드에서 스테이터스 바만 숨김
        controller.show(WindowInsetsCompat.Type.navigationBars())
        controller.hide(WindowInsetsCompat.Type.statusBars())
    } else {
        // 세로 모드 또는 그 외 => 시스템 바 보이게 함
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}

internal fun MainActivity.resetMainTabViewLayout() {
    // Posted so the scene reload runs after the current message. Asking the root for insets
    // afterwards makes its listener send the latest insets to the child views again.
    binding.mainRoot.post {
        binding.mainRoot.loadLayoutDescription(R.xml.main_root_scene)
        ViewCompat.requestApplyInsets(binding.mainRoot)
    }
}
