/*
 * Declares the binding for R.layout.fragment_discovery, with two view fields for the manual-add
 * button and the discovery list, plus the SystemDiscoveryViewModel variable. Every inflate
 * overload ends in ViewDataBinding.inflateInternal with the layout id, and both bind overloads end
 * in ViewDataBinding.bind. The overloads without a bindingComponent argument pass
 * DataBindingUtil.getDefaultComponent(). The library then builds the concrete subclass, which
 * supplies setSystemDiscoveryViewModel.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.discovery.SystemDiscoveryViewModel;

public abstract class FragmentDiscoveryBinding extends ViewDataBinding {
  @NonNull
  public final Button addSystemManuallyButton;

  @NonNull
  public final ListView discoveryList;

  /**
   * Written by the subclass setter and read by the getter; null until a view model is set.
   */
  @Bindable
  protected SystemDiscoveryViewModel mSystemDiscoveryViewModel;

  protected FragmentDiscoveryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addSystemManuallyButton, ListView discoveryList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addSystemManuallyButton = addSystemManuallyButton;
    this.discoveryList = discoveryList;
  }

  public abstract void setSystemDiscoveryViewModel(
      @Nullable SystemDiscoveryViewModel systemDiscoveryViewModel);

  @Nullable
  public SystemDiscoveryViewModel getSystemDiscoveryViewModel() {
    return mSystemDiscoveryViewModel;
  }

  @NonNull
  public static FragmentDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentDiscoveryBinding>inflateInternal(inflater, R.layout.fragment_discovery, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentDiscoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiscoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent: the layout is inflated detached and gets no parent layout params.
    return ViewDataBinding.<FragmentDiscoveryBinding>inflateInternal(inflater, R.layout.fragment_discovery, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentDiscoveryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDiscoveryBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id selects which binding class the library builds for view; the result is cast to
    // this type.
    return (FragmentDiscoveryBinding)bind(bindingComponent, view, R.layout.fragment_discovery);
  }
}
