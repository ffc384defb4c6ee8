/*
 * Typed base for the data binding of the username_field_view layout. It exposes the layout's icon,
 * input field and container views and holds the bound UsernameFieldViewModel. Its static factories
 * inflate or bind that layout through ViewDataBinding. UsernameFieldViewBindingImpl implements the
 * abstract setViewModel, storing the model in mViewModel and scheduling a rebind.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dortedex.acs.R;
import com.dortedex.acs.ui.UsernameFieldViewModel;

public abstract class UsernameFieldViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final ConstraintLayout usernameFieldContainer;

  /**
   * Written only by setViewModel in the subclass. getViewModel reads it back.
   */
  @Bindable
  protected UsernameFieldViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed fields the subclass registers. The three views come
   * from the subclass's mapped bindings array.
   */
  protected UsernameFieldViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon,
      EditText inputField,
      ConstraintLayout usernameFieldContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.inputField = inputField;
    this.usernameFieldContainer = usernameFieldContainer;
  }

  public abstract void setViewModel(@Nullable UsernameFieldViewModel viewModel);

  @Nullable
  public UsernameFieldViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static UsernameFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The overloads without a component pass DataBindingUtil's default component. The overloads
    // that take a component are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UsernameFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot work as in LayoutInflater.inflate. With attachToRoot false, root only
    // supplies layout parameters and the caller adds the returned root view.
    return ViewDataBinding.<UsernameFieldViewBinding>inflateInternal(inflater, R.layout.username_field_view, root, attachToRoot, component);
  }

  @NonNull
  public static UsernameFieldViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UsernameFieldViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller must add binding.getRoot() to a view
    // tree itself.
    return ViewDataBinding.<UsernameFieldViewBinding>inflateInternal(inflater, R.layout.username_field_view, null, false, component);
  }

  public static UsernameFieldViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UsernameFieldViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Takes a view already inflated from username_field_view rather than inflating a new one.
    return (UsernameFieldViewBinding)bind(component, view, R.layout.username_field_view);
  }
}
