/*
 * Holds typed references to the play menu item's button and speed indicator text under a
 * LinearLayout root. Either inflate overload inflates custom_play_menu_item and calls bind. bind
 * finds both children by id or throws NullPointerException naming the first one that is absent.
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

public final class CustomPlayMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button customPlay;

  @NonNull
  public final TextView customSpeedIndicator;

  private CustomPlayMenuItemBinding(@NonNull LinearLayout rootView, @NonNull Button customPlay,
      @NonNull TextView customSpeedIndicator) {
    this.rootView = rootView;
    this.customPlay = customPlay;
    this.customSpeedIndicator = customSpeedIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlayMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation: null parent, not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomPlayMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind always gets the layout root; the root is added to parent only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_play_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlayMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any missing child jump straight to the error path with id holding its
    // id. The lookup order is custom_play, then custom_speed_indicator.
    missingId: {
      id = R.id.custom_play;
      Button customPlay = ViewBindings.findChildViewById(rootView, id);
      if (customPlay == null) {
        break missingId;
      }

      id = R.id.custom_speed_indicator;
      TextView customSpeedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (customSpeedIndicator == null) {
        break missingId;
      }

      // Only reached when both views were found; the root must be a LinearLayout for the cast to
      // succeed.
      return new CustomPlayMenuItemBinding((LinearLayout) rootView, customPlay,
          customSpeedIndicator);
    }
    // The resource name of the failing id makes the message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
