/*
 * Declares typed references to the views of the fragment_system_login layout plus a bindable
 * SystemLoginViewModel, and leaves setLoginViewModel to a concrete subclass. The static inflate
 * and bind methods produce instances through ViewDataBinding, either by inflating that layout or
 * by binding a view that already exists. Callers obtain a binding through these factories rather
 * than through the protected constructor.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.login.SystemLoginViewModel;
import com.dortedex.acs.ui.PasswordFieldView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Every view reference is final and assigned once in the constructor, so it stays the same object
 * for the life of the binding.
 */
public abstract class FragmentSystemLoginBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnLayout;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button loginInButton;

  @NonNull
  public final ProgressBar loginProgressWheel;

  @NonNull
  public final RelativeLayout loginViewContainer;

  @NonNull
  public final ShimmerFrameLayout shimmerContainer;

  @NonNull
  public final PasswordFieldView systemLoginPasswordEditText;

  @NonNull
  public final TextView systemLoginTitle;

  @NonNull
  public final TextInputEditText systemLoginUsernameEditText;

  @Bindable
  protected SystemLoginViewModel mLoginViewModel;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observable slots the
   * subclass uses, and the view arguments are stored exactly as given.
   */
  protected FragmentSystemLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnLayout, TextView errorText, Button loginInButton,
      ProgressBar loginProgressWheel, RelativeLayout loginViewContainer,
      ShimmerFrameLayout shimmerContainer, PasswordFieldView systemLoginPasswordEditText,
      TextView systemLoginTitle, TextInputEditText systemLoginUsernameEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLayout = btnLayout;
    this.errorText = errorText;
    this.loginInButton = loginInButton;
    this.loginProgressWheel = loginProgressWheel;
    this.loginViewContainer = loginViewContainer;
    this.shimmerContainer = shimmerContainer;
    this.systemLoginPasswordEditText = systemLoginPasswordEditText;
    this.systemLoginTitle = systemLoginTitle;
    this.systemLoginUsernameEditText = systemLoginUsernameEditText;
  }

  public abstract void setLoginViewModel(@Nullable SystemLoginViewModel loginViewModel);

  @Nullable
  public SystemLoginViewModel getLoginViewModel() {
    return mLoginViewModel;
  }

  /**
   * Uses the default binding component from DataBindingUtil and passes no parent, so the inflated
   * view is not attached to any parent.
   */
  @NonNull
  public static FragmentSystemLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Variant that takes an explicit component; it inflates fragment_system_login with a null parent
   * and attachToRoot false.
   */
  @NonNull
  @Deprecated
  public static FragmentSystemLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSystemLoginBinding>inflateInternal(inflater, R.layout.fragment_system_login, null, false, component);
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root, as with LayoutInflater.
   */
  @NonNull
  public static FragmentSystemLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSystemLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSystemLoginBinding>inflateInternal(inflater, R.layout.fragment_system_login, root, attachToRoot, component);
  }

  /**
   * Binds a view that has already been inflated, using the default component; the cast in the
   * two-argument form relies on the view coming from fragment_system_login.
   */
  @NonNull
  public static FragmentSystemLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSystemLoginBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSystemLoginBinding)bind(component, view, R.layout.fragment_system_login);
  }
}
