/*
 * Turns the dialog_whats_new layout into typed references to its title, description, two buttons
 * and root container. inflate creates the tree and hands it to bind. bind looks up each required
 * child in a fixed order and wraps them with the root. If any child is absent, it throws with the
 * resource name of the first missing ID.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class DialogWhatsNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView whatsNewDescription;

  /**
   * Same object as rootView, exposed under the dialog's own name.
   */
  @NonNull
  public final ConstraintLayout whatsNewDialog;

  @NonNull
  public final Button whatsNewExploreButton;

  @NonNull
  public final Button whatsNewLearnButton;

  @NonNull
  public final TextView whatsNewTitle;

  private DialogWhatsNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView whatsNewDescription, @NonNull ConstraintLayout whatsNewDialog,
      @NonNull Button whatsNewExploreButton, @NonNull Button whatsNewLearnButton,
      @NonNull TextView whatsNewTitle) {
    this.rootView = rootView;
    this.whatsNewDescription = whatsNewDescription;
    this.whatsNewDialog = whatsNewDialog;
    this.whatsNewExploreButton = whatsNewExploreButton;
    this.whatsNewLearnButton = whatsNewLearnButton;
    this.whatsNewTitle = whatsNewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWhatsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching, if requested, is done just below.
    // A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_whats_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWhatsNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // On each break, id keeps the ID that failed. For example, if description and explore button
    // resolve but the learn button does not, getResourceName reports whats_new_learn_button.
    missingId: {
      id = R.id.whats_new_description;
      TextView whatsNewDescription = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewDescription == null) {
        break missingId;
      }

      // The dialog container is the root itself, so it needs no lookup and can never be the
      // missing view.
      ConstraintLayout whatsNewDialog = (ConstraintLayout) rootView;

      id = R.id.whats_new_explore_button;
      Button whatsNewExploreButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewExploreButton == null) {
        break missingId;
      }

      id = R.id.whats_new_learn_button;
      Button whatsNewLearnButton = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewLearnButton == null) {
        break missingId;
      }

      id = R.id.whats_new_title;
      TextView whatsNewTitle = ViewBindings.findChildViewById(rootView, id);
      if (whatsNewTitle == null) {
        break missingId;
      }

      // Both the root field and whatsNewDialog hold the same view. The cast throws
      // ClassCastException if the layout root is some other type.
      return new DialogWhatsNewBinding((ConstraintLayout) rootView, whatsNewDescription,
          whatsNewDialog, whatsNewExploreButton, whatsNewLearnButton, whatsNewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full package:type/name form, so the message identifies the exact
    // resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
