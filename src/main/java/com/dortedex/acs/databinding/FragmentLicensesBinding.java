/*
 * Declares the binding for R.layout.fragment_licenses, holding a WebView (licensesContent) and the
 * ConstraintLayout licensesView, with no bindable variables. Inflate overloads lead to
 * ViewDataBinding.inflateInternal and bind overloads to ViewDataBinding.bind; the short forms use
 * DataBindingUtil.getDefaultComponent().
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

public abstract class FragmentLicensesBinding extends ViewDataBinding {
  @NonNull
  public final WebView licensesContent;

  /**
   * The subclass passes the root view here, so licensesView and getRoot() refer to the same
   * layout.
   */
  @NonNull
  public final ConstraintLayout licensesView;

  protected FragmentLicensesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView licensesContent, ConstraintLayout licensesView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.licensesContent = licensesContent;
    this.licensesView = licensesView;
  }

  @NonNull
  public static FragmentLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentLicensesBinding>inflateInternal(inflater, R.layout.fragment_licenses, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Detached inflation: with no parent, the root's layout params are not applied.
    return ViewDataBinding.<FragmentLicensesBinding>inflateInternal(inflater, R.layout.fragment_licenses, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentLicensesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLicensesBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id decides which binding class the library creates; the result is cast to this
    // type.
    return (FragmentLicensesBinding)bind(bindingComponent, view, R.layout.fragment_licenses);
  }
}
