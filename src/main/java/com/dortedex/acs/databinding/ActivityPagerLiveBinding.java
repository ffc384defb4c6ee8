/*
 * Holds the views of activity_pager_live for subclasses to fill: two included toolbars exposed as
 * their own bindings, plus the video pager. The static inflate and bind methods pass the layout
 * id, and DataBindingUtil's default component unless one is given, to the ViewDataBinding helpers,
 * which create the concrete binding.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

/**
 * Base binding for activity_pager_live.
 */
public abstract class ActivityPagerLiveBinding extends ViewDataBinding {
  @NonNull
  public final VideoLiveBottomToolbarBinding bottomToolbar;

  @NonNull
  public final VideoTopToolbarBinding topToolbar;

  @NonNull
  public final com.dortedex.acs.video.VideoViewPager videoPager;

  /**
   * The subclass passes the already-bound include bindings and the pager; _localFieldCount is the
   * number of observable slots the subclass registers.
   */
  protected ActivityPagerLiveBinding(Object _bindingComponent, View _root, int _localFieldCount, VideoLiveBottomToolbarBinding bottomToolbar, VideoTopToolbarBinding topToolbar, com.dortedex.acs.video.VideoViewPager videoPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomToolbar = bottomToolbar;
    this.topToolbar = topToolbar;
    this.videoPager = videoPager;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the inflated view is not
   * added to it.
   */
  @NonNull
  public static ActivityPagerLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPagerLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPagerLiveBinding>inflateInternal(inflater, R.layout.activity_pager_live, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPagerLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params of the layout's root element are not applied.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPagerLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPagerLiveBinding>inflateInternal(inflater, R.layout.activity_pager_live, null, false, component);
  }

  public static ActivityPagerLiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPagerLiveBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated activity_pager_live; the result is cast to this type.
    return (ActivityPagerLiveBinding)bind(component, view, R.layout.activity_pager_live);
  }
}
