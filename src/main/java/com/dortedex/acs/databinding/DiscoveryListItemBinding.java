/*
 * Binds the views of one discovery list row. inflate creates the row from
 * R.layout.discovery_list_item and hands its root to bind, which looks up the three required child
 * views by id and wraps them, with the root, in a holder whose fields never change. Callers then
 * reach the row's title, type icon and system info views through the public final fields instead
 * of repeated lookups. A row missing any required child fails at bind time, and the error names
 * the first missing id.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class DiscoveryListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns the cast root to both fields.
   */
  @NonNull
  public final RelativeLayout discoveryRowContainer;

  @NonNull
  public final TextView discoveryRowTitle;

  @NonNull
  public final ImageView discoveryTypeIcon;

  @NonNull
  public final RelativeLayout systemInfo;

  private DiscoveryListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout discoveryRowContainer, @NonNull TextView discoveryRowTitle,
      @NonNull ImageView discoveryTypeIcon, @NonNull RelativeLayout systemInfo) {
    this.rootView = rootView;
    this.discoveryRowContainer = discoveryRowContainer;
    this.discoveryRowTitle = discoveryRowTitle;
    this.discoveryTypeIcon = discoveryTypeIcon;
    this.systemInfo = systemInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoveryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row's root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoveryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; passing parent still lets the inflater build layout params for
    // the root, and attaching is done explicitly below. With attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.discovery_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoveryListItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // The root itself is the row container; this cast fails if the view is not a RelativeLayout.
      RelativeLayout discoveryRowContainer = (RelativeLayout) rootView;
      id = R.id.discovery_row_title;
      TextView discoveryRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (discoveryRowTitle == null) {
        break missingId;
      }

      id = R.id.discovery_type_icon;
      ImageView discoveryTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (discoveryTypeIcon == null) {
        break missingId;
      }

      id = R.id.system_info;
      RelativeLayout systemInfo = ViewBindings.findChildViewById(rootView, id);
      if (systemInfo == null) {
        break missingId;
      }

      return new DiscoveryListItemBinding((RelativeLayout) rootView, discoveryRowContainer,
          discoveryRowTitle, discoveryTypeIcon, systemInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
