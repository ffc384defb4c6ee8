/*
 * Typed base for the data binding of the video layout. It exposes the layout's two VideoView
 * players, the no-video container, the progress wheel and the snapshot image. It also holds the
 * bound VideoViewModel. Its static factories inflate or bind R.layout.video through
 * ViewDataBinding. setVideoViewModel is abstract and left to the concrete binding.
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
 * Base binding for video.
 */
public abstract class VideoBinding extends ViewDataBinding {
  @NonNull
  public final com.dortedex.lib.streaming.ui.VideoView customCaTestVideoView;

  @NonNull
  public final android.widget.RelativeLayout noVideoView;

  @NonNull
  public final android.widget.ProgressBar videoProgressWheel;

  @NonNull
  public final android.widget.ImageView videoSnapshot;

  @NonNull
  public final com.dortedex.lib.streaming.ui.VideoView videoView;

  @Bindable
  protected com.dortedex.acs.video.VideoViewModel mVideoViewModel;

  /**
   * _localFieldCount is how many observed fields the concrete binding registers. The five views
   * are passed in from the mapped layout.
   */
  protected VideoBinding(Object _bindingComponent, View _root, int _localFieldCount, com.dortedex.lib.streaming.ui.VideoView customCaTestVideoView, android.widget.RelativeLayout noVideoView, android.widget.ProgressBar videoProgressWheel, android.widget.ImageView videoSnapshot, com.dortedex.lib.streaming.ui.VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customCaTestVideoView = customCaTestVideoView;
    this.noVideoView = noVideoView;
    this.videoProgressWheel = videoProgressWheel;
    this.videoSnapshot = videoSnapshot;
    this.videoView = videoView;
  }

  public abstract void setVideoViewModel(@Nullable com.dortedex.acs.video.VideoViewModel videoViewModel);

  @Nullable
  public com.dortedex.acs.video.VideoViewModel getVideoViewModel() {
    return mVideoViewModel;
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component pass DataBindingUtil's default component. The overloads
    // that take a component are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater.inflate. With attachToRoot false, root
    // only supplies layout parameters.
    return ViewDataBinding.<VideoBinding>inflateInternal(inflater, R.layout.video, root, attachToRoot, component);
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller must add the root view to a view tree
    // itself.
    return ViewDataBinding.<VideoBinding>inflateInternal(inflater, R.layout.video, null, false, component);
  }

  public static VideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from the video layout rather than inflating a new one.
    return (VideoBinding)bind(component, view, R.layout.video);
  }
}
