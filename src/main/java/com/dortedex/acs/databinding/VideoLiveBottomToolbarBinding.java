/*
 * Binds the layout video_live_bottom_toolbar, whose root is a DynamicToolbar holding one required
 * ActionMenuView. inflate builds the view tree, optionally adds it to a parent and hands it to
 * bind. bind finds the child by id and fails with an exception naming the missing id. rootView and
 * bottomToolbar are the same view object.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dortedex.acs.R;
import com.dortedex.acs.video.DynamicToolbar;

public final class VideoLiveBottomToolbarBinding implements ViewBinding {
  @NonNull
  private final DynamicToolbar rootView;

  @NonNull
  public final ActionMenuView bottomActionMenuView;

  @NonNull
  public final DynamicToolbar bottomToolbar;

  private VideoLiveBottomToolbarBinding(@NonNull DynamicToolbar rootView,
      @NonNull ActionMenuView bottomActionMenuView, @NonNull DynamicToolbar bottomToolbar) {
    this.rootView = rootView;
    this.bottomActionMenuView = bottomActionMenuView;
    this.bottomToolbar = bottomToolbar;
  }

  @Override
  @NonNull
  public DynamicToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLiveBottomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLiveBottomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that the returned root is the layout itself.
    // Attaching happens separately, and with attachToParent true and a null parent the addView
    // call throws.
    View root = inflater.inflate(R.layout.video_live_bottom_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLiveBottomToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of the labeled block, leaving id set to the missing view's id
    // for the message below.
    missingId: {
      id = R.id.bottom_action_menu_view;
      ActionMenuView bottomActionMenuView = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionMenuView == null) {
        break missingId;
      }

      // The root itself serves as the toolbar; a root that is not a DynamicToolbar fails this cast
      // with a ClassCastException.
      DynamicToolbar bottomToolbar = (DynamicToolbar) rootView;

      return new VideoLiveBottomToolbarBinding((DynamicToolbar) rootView, bottomActionMenuView,
          bottomToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
