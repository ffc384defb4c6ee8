/*
 * Holds typed references to the jump-to-previous menu item's button and progress bar under a
 * FrameLayout root. The inflate overloads inflate custom_jump_to_previous_menu_item and pass its
 * root to bind. bind resolves the two children in a fixed order and throws NullPointerException
 * naming the first id that is not found.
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

public final class CustomJumpToPreviousMenuItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button customJumpToPrevious;

  @NonNull
  public final ProgressBar progressBarJumpToPrevious;

  private CustomJumpToPreviousMenuItemBinding(@NonNull FrameLayout rootView,
      @NonNull Button customJumpToPrevious, @NonNull ProgressBar progressBarJumpToPrevious) {
    this.rootView = rootView;
    this.customJumpToPrevious = customJumpToPrevious;
    this.progressBarJumpToPrevious = progressBarJumpToPrevious;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomJumpToPreviousMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates standalone, with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomJumpToPreviousMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the root is added to parent afterwards only on request, so
    // a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.custom_jump_to_previous_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomJumpToPreviousMenuItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it identifies the
    // missing view. The button is checked first, then the progress bar.
    missingId: {
      id = R.id.custom_jump_to_previous;
      Button customJumpToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (customJumpToPrevious == null) {
        break missingId;
      }

      id = R.id.progress_bar_jump_to_previous;
      ProgressBar progressBarJumpToPrevious = ViewBindings.findChildViewById(rootView, id);
      if (progressBarJumpToPrevious == null) {
        break missingId;
      }

      // Reached only when both children exist; the root must be a FrameLayout or the cast throws.
      return new CustomJumpToPreviousMenuItemBinding((FrameLayout) rootView, customJumpToPrevious,
          progressBarJumpToPrevious);
    }
    // Builds a readable resource name from the failing id so the exception says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
