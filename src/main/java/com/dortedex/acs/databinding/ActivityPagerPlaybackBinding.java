/*
 * Declares the views of activity_pager_playback that subclasses supply: a bottom tool area, the
 * pager, a timeline view and four included layouts held as their own bindings. The two
 * VideoPlaybackBottomToolbarBinding fields are separate instances of one toolbar layout. Static
 * factories inflate or bind the layout through the ViewDataBinding helpers and fall back to
 * DataBindingUtil's default component when none is given.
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
 * Base binding for activity_pager_playback.
 */
public abstract class ActivityPagerPlaybackBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout bottomToolArea;

  @NonNull
  public final VideoPlaybackBottomToolbarBinding bottomToolbar;

  @NonNull
  public final VideoPlaybackBottomToolbarBinding exportBottomToolbar;

  @NonNull
  public final FramestepControlsBinding framestep;

  @NonNull
  public final com.dortedex.lib.timeline.TimelineView timeline;

  @NonNull
  public final VideoTopToolbarBinding topToolbar;

  @NonNull
  public final com.dortedex.acs.video.VideoViewPager videoPager;

  /**
   * Fields are assigned in parameter order; a subclass must pass bottomToolbar before
   * exportBottomToolbar, since both have the same type and a swap would still compile.
   */
  protected ActivityPagerPlaybackBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout bottomToolArea, VideoPlaybackBottomToolbarBinding bottomToolbar, VideoPlaybackBottomToolbarBinding exportBottomToolbar, FramestepControlsBinding framestep, com.dortedex.lib.timeline.TimelineView timeline, VideoTopToolbarBinding topToolbar, com.dortedex.acs.video.VideoViewPager videoPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomToolArea = bottomToolArea;
    this.bottomToolbar = bottomToolbar;
    this.exportBottomToolbar = exportBottomToolbar;
    this.framestep = framestep;
    this.timeline = timeline;
    this.topToolbar = topToolbar;
    this.videoPager = videoPager;
  }

  @NonNull
  public static ActivityPagerPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the inflated view is not added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPagerPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPagerPlaybackBinding>inflateInternal(inflater, R.layout.activity_pager_playback, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPagerPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPagerPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, the same as the parent-taking form called with null
    // and false.
    return ViewDataBinding.<ActivityPagerPlaybackBinding>inflateInternal(inflater, R.layout.activity_pager_playback, null, false, component);
  }

  public static ActivityPagerPlaybackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPagerPlaybackBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated activity_pager_playback; the result is cast to this
    // type.
    return (ActivityPagerPlaybackBinding)bind(component, view, R.layout.activity_pager_playback);
  }
}
