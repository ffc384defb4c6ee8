package com.dortedex.acs.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dortedex.acs.R;

/**
 * Swaps a menu item between its normal state and a loading-wheel action view. Every method does
 * nothing when menuItem is null.
 */
public class MenuItemLoadingAnimator {

    private final MenuItem menuItem;
    private final View loadingActionView;

    /**
     * Constructor for the MenuItemLoadingAnimator helper.
     * Inflates the layout resource containing the loading-wheel animation.
     *
     * @param context The context used for inflating the layout.
     * @param menuItem The menu item where the loading-wheel should be placed.
     */
    public MenuItemLoadingAnimator(Context context, MenuItem menuItem) {
        this.menuItem = menuItem;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway LinearLayout only lets the root's layout params be resolved, and the view
        // is not attached. The same view is reused on every show.
        loadingActionView = layoutInflater.inflate(R.layout.action_view_loading, new LinearLayout(context), false);
    }

    /**
     * API for starting the loading-wheel animation and disable the menu-item.
     */
    public void showLoadingAnimation() {
        if (menuItem != null) {
            menuItem.setVisible(true);
            menuItem.setActionView(loadingActionView);
            menuItem.setEnabled(false);
        }
    }

    /**
     * API for hiding the loading-wheel animation and enabling the menu-item.
     */
    public void hideLoadingAnimation() {
        if (menuItem != null) {
            menuItem.setVisible(true);
            menuItem.setActionView(null);
            menuItem.setEnabled(true);
        }
    }

    /**
     * API for removing the loading-wheel animation and hiding the menu-item.
     */
    public void hideMenuItem() {
        // Unlike the other methods, this leaves the enabled state unchanged.
        if (menuItem != null) {
            menuItem.setActionView(null);
            menuItem.setVisible(false);
        }
    }
}
