/*
 * Shows a LayoutSelectorView for picking a multiview grid and reports choices to a
 * ChangeLayoutListener. onCreateView reads a LayoutSelectorConfig from the arguments and seeds
 * both the view and the current selection with its initial layout. It also wires a toolbar with
 * save and close items. Each selection change updates multiviewLayoutConfig and is forwarded at
 * once, while save, from the toolbar or the view's accept callback, reports the latest selection.
 * The root view is padded by the system bar and display cutout insets, except while the enter
 * animation runs; onDestroyView detaches every listener and drops the view references.
 */
package com.dortedex.lib.multiview.selector;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorFragment extends Fragment implements LayoutSelectorView.LayoutSelectorViewListener {

    /**
     * Argument to the fragment that specifies on which layout the selector should open.
     */
    public static final String ARGUMENT_LAYOUT_SELECTOR_CONFIG = "ARGUMENT_LAYOUT_SELECTOR_CONFIG";
    public static final String ARGUMENT_DISPLAY_TOOLBAR = "ARGUMENT_DISPLAY_TOOLBAR";

    /**
     * Used if you want to get the fragment through the fragment manager that matches this
     * MultiViewLayoutSelector fragment.
     */
    public static final String FRAGMENT_TAG = "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT";

    /**
     * Taken from the fragment arguments. It must be present, or onCreateView fails with a
     * NullPointerException.
     */
    private LayoutSelectorConfig selectorConfig;
    private LayoutSelectorView layoutSelectorView;
    private Toolbar toolbar;

    @Nullable
    private ChangeLayoutListener listener;

    /**
     * The latest selection, which starts as the initial layout. Save reports this value even if
     * the user never changes the selection.
     */
    private MultiviewLayoutConfig multiviewLayoutConfig;
    private View rootView;

    // Track whether entrance animation is in progress
    private boolean enterAnimationInProgress = false;

    // Inset types applied as padding to the root view
    private static final int INSET_TYPES =
            WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout();

    /**
     * Every click counts as handled because the method returns true. With no listener registered,
     * the items do nothing.
     */
    private final Toolbar.OnMenuItemClickListener toolbarClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener == null) {
                        return true;
                    }

                    final int itemId = item.getItemId();
                    if (itemId == R.id.save_layout) {
                        listener.onSaveLayout(multiviewLayoutConfig);
                    } else if (itemId == R.id.close) {
                        listener.onCancelLayout();
                    }
                    return true;
                }
            };

    public static LayoutSelectorFragment newInstance() {
        return new LayoutSelectorFragment();
    }

    public LayoutSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_selector, container, false);
        rootView = view;

        Bundle fragmentArgs = getArguments();
        // getArguments must be non-null and hold ARGUMENT_LAYOUT_SELECTOR_CONFIG; neither is
        // checked here.
        selectorConfig = fragmentArgs.getParcelable(ARGUMENT_LAYOUT_SELECTOR_CONFIG);
        multiviewLayoutConfig = selectorConfig.getInitialLayout();

        layoutSelectorView = view.findViewById(R.id.layout_selector_view);
        layoutSelectorView.init(selectorConfig.getInitialLayout(),
                selectorConfig.getMaxColumnsPortraitCount(),
                selectorConfig.getMaxRowsPortraitCount(),
                selectorConfig.getMaxSelectionCount(),
                selectorConfig.getItemColor());
        layoutSelectorView.setLayoutSelectorViewListener(this);

        toolbar = view.findViewById(R.id.layout_selector_toolbar);
        toolbar.setTitle(getTitle(getResources().getConfiguration()));
        toolbar.inflateMenu(R.menu.layout_selector);
        toolbar.setOnMenuItemClickListener(toolbarClickListener);
        toolbar.setBackgroundResource(selectorConfig.toolbarBackgroundResourceId());

        // Visibility is only ever raised to VISIBLE here. When the config says no, the toolbar
        // keeps the visibility set by the inflated layout.
        if (selectorConfig.shouldDisplayToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns early when the view has not been created yet or has already been destroyed.
        if (toolbar == null || rootView == null) {
            return;
        }

        // Set tool bar height (required to center tool bar content vertically)
        final int actionBarSize = getResources().getDimensionPixelSize(R.dimen.action_bar_default_height);
        // getResources now resolves against the new configuration, so the toolbar height, title
        // style and title are re-read for the new orientation.
        final ViewGroup.LayoutParams actionBarLayoutParams = toolbar.getLayoutParams();
        actionBarLayoutParams.height = actionBarSize;
        toolbar.setMinimumHeight(actionBarSize);

        toolbar.setTitleTextAppearance(getActivity(), R.style.MultiviewLayoutToolbarTitleStyle);
        toolbar.setTitle(getTitle(newConfig));

        // Pads from the current root insets right away, then asks for a fresh dispatch so the
        // insets listener runs too.
        applyInsetsPadding();
        ViewCompat.requestApplyInsets(rootView);
    }

    @Override
    public void onDestroyView() {
        // Detaches the listeners before clearing the references, so the views no longer call back
        // into this fragment after its view is gone. Resetting the flag lets a later view start
        // with insets handling unblocked.
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, null);
        }
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(null);
        }
        if (layoutSelectorView != null) {
            layoutSelectorView.setLayoutSelectorViewListener(null);
            layoutSelectorView.setLayoutSelectorAcceptListener(null);
        }
        rootView = null;
        toolbar = null;
        layoutSelectorView = null;
        enterAnimationInProgress = false;
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // Register listener for enter animation to know when animation is complete
        if (enter && anim != null) {
            enterAnimationInProgress = true;
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Animation complete - safe to apply normal window insets behavior
                    enterAnimationInProgress = false;
                    // Apply initial insets after animation completes
                    // (listener was set up in onViewCreated with post())
                    applyInsetsPadding();
                    // rootView is null here if the view was destroyed before the animation ended.
                    if (rootView != null) {
                        ViewCompat.requestApplyInsets(rootView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        return anim;
    }

    /**
     * Reads the insets straight from the window instead of waiting for a dispatch, so the
     * animation-end and configuration-change paths can call it directly. Does nothing while
     * getRootWindowInsets returns null.
     */
    private void applyInsetsPadding() {
        if (rootView == null) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
        if (insets != null) {
            Insets systemBars = insets.getInsets(INSET_TYPES);
            rootView.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );
        }
    }

    private void setupInsetsListener() {
        if (rootView == null) {
            return;
        }
        // Pads the root view with the insets, unless the enter animation is still running
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // While the enter animation runs, the padding stays as it is, but the insets are still
            // consumed.
            if (!enterAnimationInProgress) {
                Insets systemBars = windowInsets.getInsets(INSET_TYPES);
                v.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom
                );
            }
            // Consume insets so they don't propagate to nested children
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * LayoutSelectorView calls this on every selection change. It is forwarded at once, apart from
     * any save.
     */
    @Override
    public void onSelectionChanged(MultiviewLayoutConfig multiviewLayoutConfig) {
        this.multiviewLayoutConfig = multiviewLayoutConfig;

        if (listener != null) {
            listener.onChangeLayout(multiviewLayoutConfig);
        }
    }

    public void setChangeLayoutListener(ChangeLayoutListener listener) {
        this.listener = listener;
    }

    private String getTitle(Configuration configuration) {
        // Every orientation other than portrait, including undefined, gets the landscape title.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getResources().getString(R.string.layout_selector_title_portrait);
        } else {
            return getResources().getString(R.string.layout_selector_title_landscape);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutSelectorView.setFocusable(true);
        layoutSelectorView.requestFocus();
        // Accepting in the view saves the same current selection as the toolbar save item.
        layoutSelectorView.setLayoutSelectorAcceptListener(new LayoutSelectorView.LayoutSelectorAcceptListener() {
            @Override
            public void onSelectionAccepted() {
                if (listener != null) {
                    listener.onSaveLayout(multiviewLayoutConfig);
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);

        // Set up insets listener after the view is attached to the window.
        view.post(() -> {
            setupInsetsListener();
            // If the enter animation has already started, the padding waits for onAnimationEnd
            // instead.
            if (!enterAnimationInProgress) {
                // Apply the current window insets right away
                applyInsetsPadding();
            }
        });
    }

    /**
     * onChangeLayout fires on every selection change, onSaveLayout fires with the current
     * selection on save or accept, and onCancelLayout fires on the close item.
     */
    public interface ChangeLayoutListener {
        void onChangeLayout(MultiviewLayoutConfig multiviewLayoutConfig);

        void onSaveLayout(MultiviewLayoutConfig multiviewLayoutConfig);

        void onCancelLayout();
    }
}
