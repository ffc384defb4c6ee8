/*
 * Holds typed references to the jump-to-next menu item's button and progress bar under a
 * FrameLayout root. Both inflate overloads inflate custom_jump_to_next_menu_item and hand the root
 * to bind. bind looks up each child by id in turn and either builds the binding or throws, naming
 * the first id it could not find.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class CustomJumpToNextMenuItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button customJumpToNext;

  @NonNull
  public final ProgressBar progressBarJumpToNext;

  private CustomJumpToNextMenuItemBinding(@NonNull FrameLayout rootView,
      @NonNull Button customJumpToNext, @NonNull ProgressBar progressBarJumpToNext) {
    this.rootView = rootView;
    this.customJumpToNext = customJumpToNext;
    this.progressBarJumpToNext = progressBarJumpToNext;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomJumpToNextMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root is returned on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomJumpToNextMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching and then adds the root by hand, so bind receives the
    // layout's own root rather than the parent. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.custom_jump_to_next_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomJumpToNextMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the failing id.
    // For example, if the button is found but the progress bar is not, the message names
    // progress_bar_jump_to_next.
    missingId: {
      id = R.id.custom_jump_to_next;
      Button customJumpToNext = ViewBindings.findChildViewById(rootView, id);
      if (customJumpToNext == null) {
        break missingId;
      }

      id = R.id.progress_bar_jump_to_next;
      ProgressBar progressBarJumpToNext = ViewBindings.findChildViewById(rootView, id);
      if (progressBarJumpToNext == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other type throws
      // ClassCastException.
      return new CustomJumpToNextMenuItemBinding((FrameLayout) rootView, customJumpToNext,
          progressBarJumpToNext);
    }
    // getResourceName turns the numeric id into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
