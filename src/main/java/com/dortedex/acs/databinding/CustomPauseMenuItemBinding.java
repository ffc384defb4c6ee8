/*
 * Holds typed references to the pause menu item's button and speed indicator text under a
 * LinearLayout root. Inflating custom_pause_menu_item through either inflate overload ends in
 * bind. bind finds each child by id in order and builds the binding only if all are present,
 * otherwise it throws naming the missing id.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class CustomPauseMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button customPause;

  @NonNull
  public final TextView customSpeedIndicator;

  private CustomPauseMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull Button customPause, @NonNull TextView customSpeedIndicator) {
    this.rootView = rootView;
    this.customPause = customPause;
    this.customSpeedIndicator = customSpeedIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPauseMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the result is detached and the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPauseMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view as the layout root; the optional
    // addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_pause_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPauseMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out with id set to that view's id. If custom_pause is
    // missing, custom_speed_indicator is never searched.
    missingId: {
      id = R.id.custom_pause;
      Button customPause = ViewBindings.findChildViewById(rootView, id);
      if (customPause == null) {
        break missingId;
      }

      id = R.id.custom_speed_indicator;
      TextView customSpeedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (customSpeedIndicator == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top element must be one.
      return new CustomPauseMenuItemBinding((LinearLayout) rootView, customPause,
          customSpeedIndicator);
    }
    // Converts the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
