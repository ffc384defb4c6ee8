/*
 * Turns the activity_whats_new layout into typed view references. inflate builds the view tree and
 * passes its root to bind. bind looks up the close button and then the fragment container by ID,
 * and the first lookup that fails ends in an exception naming that ID.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class ActivityWhatsNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView whatsNewCloseButton;

  @NonNull
  public final FrameLayout whatsNewFragmentContainer;

  private ActivityWhatsNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView whatsNewCloseButton, @NonNull FrameLayout whatsNewFragmentContainer) {
    this.rootView = rootView;
    this.whatsNewCloseButton = whatsNewCloseButton;
    this.whatsNewFragmentContainer = whatsNewFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so inflate returns the layout's own root, which bind needs.
    // Attaching happens separately, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_whats_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWhatsNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out with id still holding the ID last tried. For example, if the
    // button is found but the container is not, the message names whats_new_fragment_container.
    missingId: {
      id = R.id.whats_new_close_button;
      ImageView whatsNewCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewCloseButton == null) {
        break missingId;
      }

      id = R.id.whats_new_fragment_container;
      FrameLayout whatsNewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewFragmentContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ActivityWhatsNewBinding((ConstraintLayout) rootView, whatsNewCloseButton,
          whatsNewFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
