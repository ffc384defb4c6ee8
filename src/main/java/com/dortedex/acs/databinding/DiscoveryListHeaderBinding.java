/*
 * Holds typed references to the discovery list header's progress bar and title text under a
 * ConstraintLayout root. The inflate overloads inflate discovery_list_header and pass the result
 * to bind. bind looks up both children by id in order and either builds the binding or throws
 * NullPointerException naming the first id not found.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class DiscoveryListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar discoveryProgressBar;

  @NonNull
  public final TextView systemListHeaderTitle;

  private DiscoveryListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar discoveryProgressBar, @NonNull TextView systemListHeaderTitle) {
    this.rootView = rootView;
    this.discoveryProgressBar = discoveryProgressBar;
    this.systemListHeaderTitle = systemListHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoveryListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoveryListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the header's root itself; it is added to parent only when
    // requested, and that path requires a non-null parent.
    View root = inflater.inflate(R.layout.discovery_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoveryListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // The progress bar is checked before the title. Whichever lookup first returns null breaks out
    // with id left at that view's id, and the remaining lookup is skipped.
    missingId: {
      id = R.id.discovery_progress_bar;
      ProgressBar discoveryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (discoveryProgressBar == null) {
        break missingId;
      }

      id = R.id.system_list_header_title;
      TextView systemListHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (systemListHeaderTitle == null) {
        break missingId;
      }

      // Built only when both children are present; the header's root must be a ConstraintLayout or
      // the cast throws.
      return new DiscoveryListHeaderBinding((ConstraintLayout) rootView, discoveryProgressBar,
          systemListHeaderTitle);
    }
    // Resolves the failing id to a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
