/*
 * Holds typed references to a list row's root RelativeLayout, its delete ImageButton and its SSID
 * TextView. The object is built either by inflating the row layout or by binding an existing view.
 * bind finds each child by id and throws a NullPointerException naming the resource of the first
 * id it cannot find.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class LocalNotificationSystemSsidListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton deleteSsidButton;

  @NonNull
  public final TextView ssidNameTextview;

  private LocalNotificationSystemSsidListRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton deleteSsidButton, @NonNull TextView ssidNameTextview) {
    this.rootView = rootView;
    this.deleteSsidButton = deleteSsidButton;
    this.ssidNameTextview = ssidNameTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalNotificationSystemSsidListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocalNotificationSystemSsidListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so the root passed to bind is always
    // the row itself. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.local_notification_system_ssid_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocalNotificationSystemSsidListRowBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup break out while id still holds the id that was not
    // found, which the exception message then resolves to its resource name.
    missingId: {
      id = R.id.delete_ssid_button;
      ImageButton deleteSsidButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSsidButton == null) {
        break missingId;
      }

      id = R.id.ssid_name_textview;
      TextView ssidNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (ssidNameTextview == null) {
        break missingId;
      }

      // The root cast requires the row layout's top view to be a RelativeLayout.
      return new LocalNotificationSystemSsidListRowBinding((RelativeLayout) rootView,
          deleteSsidButton, ssidNameTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
