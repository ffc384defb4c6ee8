/*
 * Gives typed entry points for creating or attaching the binding of the version_preference layout.
 * Each inflate overload without a component forwards to the matching one that takes
 * DataBindingUtil.getDefaultComponent(). Those call ViewDataBinding.inflateInternal with
 * R.layout.version_preference, so the usual LayoutInflater root and attach rules apply. bind
 * attaches to a view already inflated from that layout and casts the result. A subclass supplies
 * the binding logic through the protected constructor.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

public abstract class VersionPreferenceBinding extends ViewDataBinding {
  @Nullable
  public static VersionPreferenceBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VersionPreferenceBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VersionPreferenceBinding>inflateInternal(inflater, R.layout.version_preference, root, attachToRoot, component);
  }

  @Nullable
  public static VersionPreferenceBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VersionPreferenceBinding inflate(LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed and attachToRoot is false, so the returned root view is not attached to
    // any parent.
    return ViewDataBinding.<VersionPreferenceBinding>inflateInternal(inflater, R.layout.version_preference, null, false, component);
  }

  public static VersionPreferenceBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VersionPreferenceBinding bind(View view, @Nullable Object component) {
    return (VersionPreferenceBinding)bind(component, view, R.layout.version_preference);
  }

  protected VersionPreferenceBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
