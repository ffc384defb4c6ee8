/*
 * Declares the typed handle for the actionbutton_view layout: a bindable ActionButtonViewModel
 * slot, no view fields, and static factories that inflate the layout or attach to an existing view
 * of it. The short factories fill in the default binding component and pass on to the deprecated
 * ones, which hand the layout id to ViewDataBinding. A concrete subclass implements the setter and
 * with it how a new model reaches the views.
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
 * Base binding for actionbutton_view.
 */
public abstract class ActionbuttonViewBinding extends ViewDataBinding {
  /**
   * Read by the getter; only the subclass's setter assigns it.
   */
  @Bindable
  protected com.dortedex.acs.actionbutton.ActionButtonViewModel mActionButtonViewModel;

  /**
   * Takes no view arguments, so this binding gives code no direct handle on any view of the
   * layout.
   */
  protected ActionbuttonViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * The getter returns mActionButtonViewModel, so an implementation has to store the model in that
   * field.
   */
  public abstract void setActionButtonViewModel(@Nullable com.dortedex.acs.actionbutton.ActionButtonViewModel actionButtonViewModel);

  @Nullable
  public com.dortedex.acs.actionbutton.ActionButtonViewModel getActionButtonViewModel() {
    return mActionButtonViewModel;
  }

  /**
   * With attachToRoot true the new view is added to root; the returned binding covers the new
   * views either way.
   */
  @NonNull
  public static ActionbuttonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbuttonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The fixed layout id keeps the result an ActionbuttonViewBinding subclass.
    return ViewDataBinding.<ActionbuttonViewBinding>inflateInternal(inflater, R.layout.actionbutton_view, root, attachToRoot, component);
  }

  @NonNull
  public static ActionbuttonViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbuttonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActionbuttonViewBinding>inflateInternal(inflater, R.layout.actionbutton_view, null, false, component);
  }

  /**
   * Wraps an already inflated view instead of inflating a new one.
   */
  public static ActionbuttonViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionbuttonViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view having been inflated from actionbutton_view.
    return (ActionbuttonViewBinding)bind(component, view, R.layout.actionbutton_view);
  }
}
