/*
 * Abstract data binding for fragment_multiview, holding the info TextView, the Multiview grid and
 * the MultiviewViewModel variable that a subclass stores through setMultiviewViewModel. The
 * inflate overloads create the view tree from R.layout.fragment_multiview through
 * ViewDataBinding.inflateInternal, either into a given parent or detached, and the bind overloads
 * wrap a view already inflated from that layout. Overloads without a component use
 * DataBindingUtil's default one. getMultiviewViewModel returns the stored field, which is null
 * until a setter runs.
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
 * Base binding for fragment_multiview.
 */
public abstract class FragmentMultiviewBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView infoView;

  @NonNull
  public final com.dortedex.lib.multiview.Multiview multiview;

  /**
   * Bindable property, read here by the getter and written by the subclass setter.
   */
  @Bindable
  protected com.dortedex.acs.navigation.multiview.MultiviewViewModel mMultiviewViewModel;

  protected FragmentMultiviewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView infoView, com.dortedex.lib.multiview.Multiview multiview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.infoView = infoView;
    this.multiview = multiview;
  }

  public abstract void setMultiviewViewModel(@Nullable com.dortedex.acs.navigation.multiview.MultiviewViewModel multiviewViewModel);

  @Nullable
  public com.dortedex.acs.navigation.multiview.MultiviewViewModel getMultiviewViewModel() {
    return mMultiviewViewModel;
  }

  @NonNull
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; root may be null.
    return ViewDataBinding.<FragmentMultiviewBinding>inflateInternal(inflater, R.layout.fragment_multiview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the view comes back detached.
    return ViewDataBinding.<FragmentMultiviewBinding>inflateInternal(inflater, R.layout.fragment_multiview, null, false, component);
  }

  public static FragmentMultiviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMultiviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The library creates the binding for the view from this layout id, and the result is cast to
    // this type.
    return (FragmentMultiviewBinding)bind(component, view, R.layout.fragment_multiview);
  }
}
