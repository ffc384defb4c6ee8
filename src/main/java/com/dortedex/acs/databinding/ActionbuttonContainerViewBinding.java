/*
 * Declares the typed handle for the actionbutton_container_view layout: one LinearLayout field, a
 * bindable view model slot, and static factories that inflate the layout or attach to a view of
 * it. Each short factory passes the default binding component to its deprecated counterpart, which
 * hands the layout id to ViewDataBinding. Setting the view model is abstract, so the concrete
 * subclass decides how a new model leads to a rebind.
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
 * Base binding for actionbutton_container_view.
 */
public abstract class ActionbuttonContainerViewBinding extends ViewDataBinding {
  /**
   * Set by the constructor and never reassigned, so it stays the same view for the binding's whole
   * lifetime.
   */
  @NonNull
  public final android.widget.LinearLayout actionButtonContainer;

  /**
   * Read by the getter; the subclass's setter is what assigns it.
   */
  @Bindable
  protected com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel mActionButtonContainerViewModel;

  /**
   * _localFieldCount tells the base class how many observable slots the subclass watches.
   */
  protected ActionbuttonContainerViewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout actionButtonContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButtonContainer = actionButtonContainer;
  }

  /**
   * The getter reads only mActionButtonContainerViewModel, so an implementation has to store the
   * model there.
   */
  public abstract void setActionButtonContainerViewModel(@Nullable com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel actionButtonContainerViewModel);

  @Nullable
  public com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel getActionButtonContainerViewModel() {
    return mActionButtonContainerViewModel;
  }

  /**
   * With attachToRoot true the new view is added to root; either way the binding returned is the
   * one for the newly inflated views.
   */
  @NonNull
  public static ActionbuttonContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbuttonContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes this layout's id, so the binding built always matches actionbutton_container_view.
    return ViewDataBinding.<ActionbuttonContainerViewBinding>inflateInternal(inflater, R.layout.actionbutton_container_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching.
   */
  @NonNull
  public static ActionbuttonContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionbuttonContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActionbuttonContainerViewBinding>inflateInternal(inflater, R.layout.actionbutton_container_view, null, false, component);
  }

  /**
   * Binds a view that is already inflated instead of inflating a new one.
   */
  public static ActionbuttonContainerViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionbuttonContainerViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view having been inflated from actionbutton_container_view.
    return (ActionbuttonContainerViewBinding)bind(component, view, R.layout.actionbutton_container_view);
  }
}
