/*
 * Declares the binding for password_field_view: four public views (padlock icon, container, input
 * field, show-password button) and the PasswordFieldViewModel, with setViewModel left to the
 * concrete subclass. Static factories inflate or bind the layout through ViewDataBinding, passing
 * DataBindingUtil's default component where none is given.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dortedex.acs.R;
import com.dortedex.acs.ui.PasswordFieldViewModel;

public abstract class PasswordFieldViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView padlockIcon;

  @NonNull
  public final ConstraintLayout passwordFieldContainer;

  @NonNull
  public final EditText passwordInputField;

  @NonNull
  public final ImageButton showPasswordButton;

  /**
   * Read by getViewModel and by the subclass's bindings, listeners and click handlers; written by
   * the subclass's setViewModel.
   */
  @Bindable
  protected PasswordFieldViewModel mViewModel;

  protected PasswordFieldViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView padlockIcon,
      ConstraintLayout passwordFieldContainer,
      EditText passwordInputField,
      ImageButton showPasswordButton) {
    // The subclass passes the mapped views in this parameter order, which differs from their slot
    // order.
    super(_bindingComponent, _root, _localFieldCount);
    this.padlockIcon = padlockIcon;
    this.passwordFieldContainer = passwordFieldContainer;
    this.passwordInputField = passwordInputField;
    this.showPasswordButton = showPasswordButton;
  }

  public abstract void setViewModel(@Nullable PasswordFieldViewModel viewModel);

  @Nullable
  public PasswordFieldViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static PasswordFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the default component; attachToRoot decides whether the view is added to root
    // or root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PasswordFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PasswordFieldViewBinding>inflateInternal(inflater, R.layout.password_field_view, root, attachToRoot, component);
  }

  @NonNull
  public static PasswordFieldViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PasswordFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and false, so the view comes back without a parent.
    return ViewDataBinding.<PasswordFieldViewBinding>inflateInternal(inflater, R.layout.password_field_view, null, false, component);
  }

  public static PasswordFieldViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PasswordFieldViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view should be the root of an inflated password_field_view, since the result is cast to
    // this type.
    return (PasswordFieldViewBinding)bind(component, view, R.layout.password_field_view);
  }
}
