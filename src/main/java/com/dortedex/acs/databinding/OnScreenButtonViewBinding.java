/*
 * Declares the binding for on_screen_button_view: it holds the featureGroupButton view and the
 * OnScreenButtonViewModel, and leaves setOnScreenButtonViewModel to the concrete subclass. Static
 * factories inflate or bind the layout through ViewDataBinding, and those without a component
 * argument pass DataBindingUtil's default component.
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
 * Base binding for on_screen_button_view.
 */
public abstract class OnScreenButtonViewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button featureGroupButton;

  /**
   * Read by the getter and by the subclass when it binds and handles clicks; the subclass writes
   * it in setOnScreenButtonViewModel.
   */
  @Bindable
  protected com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel mOnScreenButtonViewModel;

  protected OnScreenButtonViewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button featureGroupButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.featureGroupButton = featureGroupButton;
  }

  public abstract void setOnScreenButtonViewModel(@Nullable com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel onScreenButtonViewModel);

  @Nullable
  public com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel getOnScreenButtonViewModel() {
    return mOnScreenButtonViewModel;
  }

  @NonNull
  public static OnScreenButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnScreenButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<OnScreenButtonViewBinding>inflateInternal(inflater, R.layout.on_screen_button_view, root, attachToRoot, component);
  }

  @NonNull
  public static OnScreenButtonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OnScreenButtonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned view has no parent.
    return ViewDataBinding.<OnScreenButtonViewBinding>inflateInternal(inflater, R.layout.on_screen_button_view, null, false, component);
  }

  public static OnScreenButtonViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OnScreenButtonViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of an inflated on_screen_button_view, since the result is cast
    // to OnScreenButtonViewBinding.
    return (OnScreenButtonViewBinding)bind(component, view, R.layout.on_screen_button_view);
  }
}
