/*
 * Holds typed references to the data usage dialog's sub text, title and title icon under a
 * ConstraintLayout root. Both inflate overloads inflate dialog_data_usage and call bind. bind
 * resolves the three children by id in order; it returns a binding when all are found and
 * otherwise throws naming the first id missing.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class DialogDataUsageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dataUsageDialogSubText;

  @NonNull
  public final TextView dataUsageDialogTitle;

  @NonNull
  public final ImageView dataUsageDialogTitleIcon;

  private DialogDataUsageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dataUsageDialogSubText, @NonNull TextView dataUsageDialogTitle,
      @NonNull ImageView dataUsageDialogTitleIcon) {
    this.rootView = rootView;
    this.dataUsageDialogSubText = dataUsageDialogSubText;
    this.dataUsageDialogTitle = dataUsageDialogTitle;
    this.dataUsageDialogTitleIcon = dataUsageDialogTitleIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDataUsageBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: inflates detached with a null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDataUsageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching means bind always receives the dialog layout's root; the
    // optional addView afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_data_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDataUsageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block exits early on the first null lookup, leaving id set to that view. The sub
    // text is checked first, then the title, then the icon. A missing title therefore produces a
    // message naming data_usage_dialog_title even if the icon is also absent.
    missingId: {
      id = R.id.data_usage_dialog_sub_text;
      TextView dataUsageDialogSubText = ViewBindings.findChildViewById(rootView, id);
      if (dataUsageDialogSubText == null) {
        break missingId;
      }

      id = R.id.data_usage_dialog_title;
      TextView dataUsageDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataUsageDialogTitle == null) {
        break missingId;
      }

      id = R.id.data_usage_dialog_title_icon;
      ImageView dataUsageDialogTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (dataUsageDialogTitleIcon == null) {
        break missingId;
      }

      // Only reached with all three views present; the root must be a ConstraintLayout or the cast
      // throws ClassCastException.
      return new DialogDataUsageBinding((ConstraintLayout) rootView, dataUsageDialogSubText,
          dataUsageDialogTitle, dataUsageDialogTitleIcon);
    }
    // The resource name of the failing id makes the exception readable instead of showing a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
