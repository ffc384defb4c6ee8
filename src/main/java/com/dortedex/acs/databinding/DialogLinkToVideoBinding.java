/*
 * Holds typed references to the seven text views of the link-to-video dialog under a
 * ConstraintLayout root. The inflate overloads inflate dialog_link_to_video and hand the root to
 * bind. bind checks every child id in a fixed order and stops at the first one that is absent,
 * throwing with its name; only when all seven resolve does it build the binding. The title field
 * reuses the data_usage_dialog_title id, so this layout shares that id with the data usage dialog.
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

public final class DialogLinkToVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dataUsageDialogTitle;

  @NonNull
  public final TextView dialogCameraSystemNames;

  @NonNull
  public final TextView dialogMobileLink;

  @NonNull
  public final TextView dialogMobileText;

  @NonNull
  public final TextView dialogSubText;

  @NonNull
  public final TextView dialogWindowsLink;

  @NonNull
  public final TextView dialogWindowsText;

  private DialogLinkToVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dataUsageDialogTitle, @NonNull TextView dialogCameraSystemNames,
      @NonNull TextView dialogMobileLink, @NonNull TextView dialogMobileText,
      @NonNull TextView dialogSubText, @NonNull TextView dialogWindowsLink,
      @NonNull TextView dialogWindowsText) {
    this.rootView = rootView;
    this.dataUsageDialogTitle = dataUsageDialogTitle;
    this.dialogCameraSystemNames = dialogCameraSystemNames;
    this.dialogMobileLink = dialogMobileLink;
    this.dialogMobileText = dialogMobileText;
    this.dialogSubText = dialogSubText;
    this.dialogWindowsLink = dialogWindowsLink;
    this.dialogWindowsText = dialogWindowsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLinkToVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLinkToVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater, so root is always this layout's own top view; when
    // attachToParent is true it is added to parent by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_link_to_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLinkToVideoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup reassigns id before searching, so a break carries the id of the first missing
    // view out of the block. The order is title, camera system names, mobile link, mobile text,
    // sub text, windows link, then windows text. For example, if only dialog_windows_text is
    // missing, six lookups succeed and the seventh breaks with that id.
    missingId: {
      id = R.id.data_usage_dialog_title;
      TextView dataUsageDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dataUsageDialogTitle == null) {
        break missingId;
      }

      id = R.id.dialog_camera_system_names;
      TextView dialogCameraSystemNames = ViewBindings.findChildViewById(rootView, id);
      if (dialogCameraSystemNames == null) {
        break missingId;
      }

      id = R.id.dialog_mobile_link;
      TextView dialogMobileLink = ViewBindings.findChildViewById(rootView, id);
      if (dialogMobileLink == null) {
        break missingId;
      }

      id = R.id.dialog_mobile_text;
      TextView dialogMobileText = ViewBindings.findChildViewById(rootView, id);
      if (dialogMobileText == null) {
        break missingId;
      }

      id = R.id.dialog_sub_text;
      TextView dialogSubText = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubText == null) {
        break missingId;
      }

      id = R.id.dialog_windows_link;
      TextView dialogWindowsLink = ViewBindings.findChildViewById(rootView, id);
      if (dialogWindowsLink == null) {
        break missingId;
      }

      id = R.id.dialog_windows_text;
      TextView dialogWindowsText = ViewBindings.findChildViewById(rootView, id);
      if (dialogWindowsText == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the root must be a ConstraintLayout for the
      // cast.
      return new DialogLinkToVideoBinding((ConstraintLayout) rootView, dataUsageDialogTitle,
          dialogCameraSystemNames, dialogMobileLink, dialogMobileText, dialogSubText,
          dialogWindowsLink, dialogWindowsText);
    }
    // Turns the failing id into its resource name so the message tells which of the seven views
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
