/*
 * Declares the binding for R.layout.fragment_live, holding a control container, inline info text,
 * an on-screen button container, a PtzView and a nested VideoBinding. It also has two bindable
 * variables, a PtzViewModel and a LiveViewModel. The fields are set once in the constructor, and
 * the variable setters belong to the concrete subclass the library creates. Inflate overloads end
 * in ViewDataBinding.inflateInternal and bind overloads in ViewDataBinding.bind, with
 * DataBindingUtil.getDefaultComponent() supplied by the short forms.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.video.live.LiveViewModel;
import com.dortedex.acs.video.live.ptz.PtzViewModel;
import com.dortedex.lib.ptz.PtzView;

public abstract class FragmentLiveBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout fragmentCameraControlContainer;

  @NonNull
  public final TextView inlineInfoText;

  @NonNull
  public final RelativeLayout onScreenButtonContainer;

  @NonNull
  public final PtzView ptzView;

  /**
   * Holds a binding object rather than a view, so the included layout's views are reached through
   * it, not found directly.
   */
  @NonNull
  public final VideoBinding video;

  /**
   * Null until the subclass setter stores a value; the getters below just return the field.
   */
  @Bindable
  protected PtzViewModel mPtzViewModel;

  @Bindable
  protected LiveViewModel mLiveViewModel;

  protected FragmentLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout fragmentCameraControlContainer, TextView inlineInfoText,
      RelativeLayout onScreenButtonContainer, PtzView ptzView, VideoBinding video) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentCameraControlContainer = fragmentCameraControlContainer;
    this.inlineInfoText = inlineInfoText;
    this.onScreenButtonContainer = onScreenButtonContainer;
    this.ptzView = ptzView;
    this.video = video;
  }

  public abstract void setPtzViewModel(@Nullable PtzViewModel ptzViewModel);

  @Nullable
  public PtzViewModel getPtzViewModel() {
    return mPtzViewModel;
  }

  public abstract void setLiveViewModel(@Nullable LiveViewModel liveViewModel);

  @Nullable
  public LiveViewModel getLiveViewModel() {
    return mLiveViewModel;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root; otherwise root only shapes
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentLiveBinding>inflateInternal(inflater, R.layout.fragment_live, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and does not attach.
    return ViewDataBinding.<FragmentLiveBinding>inflateInternal(inflater, R.layout.fragment_live, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLiveBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id chooses the binding class; the result is cast to FragmentLiveBinding.
    return (FragmentLiveBinding)bind(bindingComponent, view, R.layout.fragment_live);
  }
}
