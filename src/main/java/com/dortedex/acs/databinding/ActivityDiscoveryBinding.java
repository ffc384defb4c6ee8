/*
 * Exposes typed references to the discovery layout's list and top toolbar views, and holds the
 * SystemDiscoveryViewModel variable bound to that layout. Every static inflate overload ends in
 * inflateInternal with R.layout.activity_discovery, and the two-argument form passes no parent and
 * no attachment. bind wraps a view already inflated from that layout. The overloads without a
 * component argument fill in DataBindingUtil's default component, and the concrete subclass
 * supplies setSystemDiscoveryViewModel.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.discovery.SystemDiscoveryViewModel;

public abstract class ActivityDiscoveryBinding extends ViewDataBinding {
  @NonNull
  public final ListView discoveryList;

  @NonNull
  public final View topToolbar;

  @Bindable
  protected SystemDiscoveryViewModel mSystemDiscoveryViewModel;

  /**
   * The subclass looks the views up and passes them in, so these fields are set once here and
   * never change.
   */
  protected ActivityDiscoveryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView discoveryList, View topToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.discoveryList = discoveryList;
    this.topToolbar = topToolbar;
  }

  /**
   * Implemented by the subclass; the getter below only returns the field that it stores.
   */
  public abstract void setSystemDiscoveryViewModel(
      @Nullable SystemDiscoveryViewModel systemDiscoveryViewModel);

  @Nullable
  public SystemDiscoveryViewModel getSystemDiscoveryViewModel() {
    return mSystemDiscoveryViewModel;
  }

  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityDiscoveryBinding>inflateInternal(inflater, R.layout.activity_discovery, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityDiscoveryBinding>inflateInternal(inflater, R.layout.activity_discovery, null, false, bindingComponent);
  }

  /**
   * The view is expected to come from activity_discovery, and the result is cast to this binding
   * type.
   */
  public static ActivityDiscoveryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDiscoveryBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityDiscoveryBinding)bind(bindingComponent, view, R.layout.activity_discovery);
  }
}
