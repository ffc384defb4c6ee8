/*
 * Binds the layout video_top_toolbar, whose Toolbar root must contain an ActionMenuView and a
 * TextView title. inflate creates the tree unattached, optionally adds it to a parent and calls
 * bind. bind looks the children up in order and throws naming the first id it cannot find.
 * topToolbar and getRoot() both return the root Toolbar.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;

public final class VideoTopToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ActionMenuView actionMenuView;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final Toolbar topToolbar;

  private VideoTopToolbarBinding(@NonNull Toolbar rootView,
      @NonNull ActionMenuView actionMenuView, @NonNull TextView toolbarTitle,
      @NonNull Toolbar topToolbar) {
    this.rootView = rootView;
    this.actionMenuView = actionMenuView;
    this.toolbarTitle = toolbarTitle;
    this.topToolbar = topToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoTopToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoTopToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the Toolbar itself; with
    // attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.video_top_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoTopToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_menu_view;
      ActionMenuView actionMenuView = ViewBindings.findChildViewById(rootView, id);
      if (actionMenuView == null) {
        break missingId;
      }

      // id is overwritten before the second lookup, so when only the title is missing, the message
      // names toolbar_title rather than action_menu_view.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // No lookup is needed because the root is the toolbar; a root of any other type fails this
      // cast.
      Toolbar topToolbar = (Toolbar) rootView;

      return new VideoTopToolbarBinding((Toolbar) rootView, actionMenuView, toolbarTitle,
          topToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
