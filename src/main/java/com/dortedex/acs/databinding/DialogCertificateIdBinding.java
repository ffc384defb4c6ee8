/*
 * Holds typed references to the certificate id dialog's three text views under a ConstraintLayout
 * root. The inflate overloads inflate dialog_certificate_id and pass its root to bind. bind checks
 * the three ids in a fixed order, so a missing view is reported by the first id that fails, and
 * the binding is built only when all three exist.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class DialogCertificateIdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogCertificateIdText;

  @NonNull
  public final TextView dialogHelpText;

  @NonNull
  public final TextView dialogSubText;

  private DialogCertificateIdBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogCertificateIdText, @NonNull TextView dialogHelpText,
      @NonNull TextView dialogSubText) {
    this.rootView = rootView;
    this.dialogCertificateIdText = dialogCertificateIdText;
    this.dialogHelpText = dialogHelpText;
    this.dialogSubText = dialogSubText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCertificateIdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCertificateIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root stays the layout's top view; it is added to
    // parent afterwards only if attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_certificate_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCertificateIdBinding bind(@NonNull View rootView) {
    int id;
    // Order of checks is certificate id text, help text, then sub text. For example, if the help
    // text is absent, the break leaves id as dialog_help_text and the sub text is never searched.
    missingId: {
      id = R.id.dialog_certificate_id_text;
      TextView dialogCertificateIdText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCertificateIdText == null) {
        break missingId;
      }

      id = R.id.dialog_help_text;
      TextView dialogHelpText = ViewBindings.findChildViewById(rootView, id);
      if (dialogHelpText == null) {
        break missingId;
      }

      id = R.id.dialog_sub_text;
      TextView dialogSubText = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top element must be of that type.
      return new DialogCertificateIdBinding((ConstraintLayout) rootView, dialogCertificateIdText,
          dialogHelpText, dialogSubText);
    }
    // Resolves the failing numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
