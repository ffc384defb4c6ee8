/*
 * Abstract data binding for fragment_playback, holding the inline info TextView, the StreamView
 * for live video, the VideoBinding of the included video layout, and the PlaybackViewModel
 * variable. The inflate overloads create the view tree from R.layout.fragment_playback through
 * ViewDataBinding.inflateInternal, either into a given parent or detached. The bind overloads wrap
 * a view already inflated from that layout, and overloads without a component use
 * DataBindingUtil's default one. getPlaybackViewModel returns the field a subclass sets, which is
 * null before that.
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
 * Base binding for fragment_playback.
 */
public abstract class FragmentPlaybackBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView inlineInfoText;

  @NonNull
  public final com.dortedex.lib.multiview.stream.StreamView liveVideo;

  /**
   * This is the included layout's own binding, not a view; the subclass registers it as a
   * contained binding.
   */
  @NonNull
  public final VideoBinding video;

  @Bindable
  protected com.dortedex.acs.video.playback.PlaybackViewModel mPlaybackViewModel;

  protected FragmentPlaybackBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView inlineInfoText, com.dortedex.lib.multiview.stream.StreamView liveVideo, VideoBinding video) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inlineInfoText = inlineInfoText;
    this.liveVideo = liveVideo;
    this.video = video;
  }

  public abstract void setPlaybackViewModel(@Nullable com.dortedex.acs.video.playback.PlaybackViewModel playbackViewModel);

  @Nullable
  public com.dortedex.acs.video.playback.PlaybackViewModel getPlaybackViewModel() {
    return mPlaybackViewModel;
  }

  @NonNull
  public static FragmentPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentPlaybackBinding>inflateInternal(inflater, R.layout.fragment_playback, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the view comes back detached.
    return ViewDataBinding.<FragmentPlaybackBinding>inflateInternal(inflater, R.layout.fragment_playback, null, false, component);
  }

  public static FragmentPlaybackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPlaybackBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks the binding to create for the view, and the result is cast to this type.
    return (FragmentPlaybackBinding)bind(component, view, R.layout.fragment_playback);
  }
}
