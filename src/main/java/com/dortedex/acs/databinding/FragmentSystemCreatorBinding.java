/*
 * Typed handle for the fragment_system_creator layout. It exposes final references to its 28
 * views: section and field titles, address, port, username and password inputs, two custom
 * credential field views, server and API version labels, a progress wheel, a shimmer container and
 * an error line. It also holds three nullable view models, kept in separate fields so each can be
 * set or replaced on its own. Callers obtain instances through the static inflate and bind
 * factories, which resolve the concrete subclass for the layout. That subclass implements the
 * three setters and fills the protected fields the getters return.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.create.CredentialsOnlyPasswordFieldViewModel;
import com.dortedex.acs.navigation.manage.create.CredentialsOnlyUsernameFieldViewModel;
import com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel;
import com.dortedex.acs.ui.PasswordFieldView;
import com.dortedex.acs.ui.UsernameFieldView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

public abstract class FragmentSystemCreatorBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView addressTitle;

  @NonNull
  public final TextView apiVersion;

  @NonNull
  public final TextView apiVersionTitle;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final RelativeLayout btnLayout;

  @NonNull
  public final TextView certificateIdTitle;

  @NonNull
  public final RelativeLayout creatorView;

  @NonNull
  public final LinearLayout divider;

  @NonNull
  public final LinearLayout dividerEdit;

  /**
   * The address input is a Material TextInputEditText, while the password, port and username
   * inputs below are plain EditText fields.
   */
  @NonNull
  public final TextInputEditText editAddress;

  @NonNull
  public final RelativeLayout editAddressLayout;

  @NonNull
  public final EditText editPass;

  @NonNull
  public final EditText editPort;

  @NonNull
  public final RelativeLayout editPortLayout;

  @NonNull
  public final EditText editUsername;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout inputFieldsContainer;

  @NonNull
  public final ProgressBar loginProgressWheel;

  @NonNull
  public final TextView passwordTitle;

  @NonNull
  public final TextView portTitle;

  @NonNull
  public final TextView serverVersion;

  @NonNull
  public final TextView serverVersionTitle;

  @NonNull
  public final ShimmerFrameLayout shimmerContainer;

  @NonNull
  public final TextView systemInfoTitle;

  @NonNull
  public final TextView systemNameTitle;

  /**
   * These two are app-specific field views of their own types, separate from the editPass and
   * editUsername EditText fields above; the layout holds both sets.
   */
  @NonNull
  public final PasswordFieldView systemPasswordEditText;

  @NonNull
  public final UsernameFieldView systemUsernameEditText;

  @NonNull
  public final TextView usernameTitle;

  /**
   * These three fields are written only through the subclass setters and each stays null until its
   * setter runs.
   */
  @Bindable
  protected SystemCreatorViewModel mSystemCreatorViewModel;

  @Bindable
  protected CredentialsOnlyPasswordFieldViewModel mCredentialsOnlyPasswordFieldViewModel;

  @Bindable
  protected CredentialsOnlyUsernameFieldViewModel mCredentialsOnlyUsernameFieldViewModel;

  /**
   * The view parameters follow the alphabetical order of the field names. The subclass must pass
   * its located views in exactly this order, because each one goes straight into the matching
   * final field.
   */
  protected FragmentSystemCreatorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addressTitle, TextView apiVersion, TextView apiVersionTitle, Button btnDone,
      RelativeLayout btnLayout, TextView certificateIdTitle, RelativeLayout creatorView,
      LinearLayout divider, LinearLayout dividerEdit, TextInputEditText editAddress,
      RelativeLayout editAddressLayout, EditText editPass, EditText editPort,
      RelativeLayout editPortLayout, EditText editUsername, TextView errorText,
      LinearLayout inputFieldsContainer, ProgressBar loginProgressWheel, TextView passwordTitle,
      TextView portTitle, TextView serverVersion, TextView serverVersionTitle,
      ShimmerFrameLayout shimmerContainer, TextView systemInfoTitle, TextView systemNameTitle,
      PasswordFieldView systemPasswordEditText, UsernameFieldView systemUsernameEditText,
      TextView usernameTitle) {
    // The base constructor runs first and sizes its table of observed fields from _localFieldCount
    // before any view field here is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressTitle = addressTitle;
    this.apiVersion = apiVersion;
    this.apiVersionTitle = apiVersionTitle;
    this.btnDone = btnDone;
    this.btnLayout = btnLayout;
    this.certificateIdTitle = certificateIdTitle;
    this.creatorView = creatorView;
    this.divider = divider;
    this.dividerEdit = dividerEdit;
    this.editAddress = editAddress;
    this.editAddressLayout = editAddressLayout;
    this.editPass = editPass;
    this.editPort = editPort;
    this.editPortLayout = editPortLayout;
    this.editUsername = editUsername;
    this.errorText = errorText;
    this.inputFieldsContainer = inputFieldsContainer;
    this.loginProgressWheel = loginProgressWheel;
    this.passwordTitle = passwordTitle;
    this.portTitle = portTitle;
    this.serverVersion = serverVersion;
    this.serverVersionTitle = serverVersionTitle;
    this.shimmerContainer = shimmerContainer;
    this.systemInfoTitle = systemInfoTitle;
    this.systemNameTitle = systemNameTitle;
    this.systemPasswordEditText = systemPasswordEditText;
    this.systemUsernameEditText = systemUsernameEditText;
    this.usernameTitle = usernameTitle;
  }

  /**
   * Implemented by the concrete binding. Passing null clears the model, and the layout then binds
   * against null values.
   */
  public abstract void setSystemCreatorViewModel(
      @Nullable SystemCreatorViewModel systemCreatorViewModel);

  @Nullable
  public SystemCreatorViewModel getSystemCreatorViewModel() {
    return mSystemCreatorViewModel;
  }

  /**
   * Set separately from the creator model, so the two credential models can be swapped without
   * touching it.
   */
  public abstract void setCredentialsOnlyPasswordFieldViewModel(
      @Nullable CredentialsOnlyPasswordFieldViewModel credentialsOnlyPasswordFieldViewModel);

  @Nullable
  public CredentialsOnlyPasswordFieldViewModel getCredentialsOnlyPasswordFieldViewModel() {
    return mCredentialsOnlyPasswordFieldViewModel;
  }

  public abstract void setCredentialsOnlyUsernameFieldViewModel(
      @Nullable CredentialsOnlyUsernameFieldViewModel credentialsOnlyUsernameFieldViewModel);

  @Nullable
  public CredentialsOnlyUsernameFieldViewModel getCredentialsOnlyUsernameFieldViewModel() {
    return mCredentialsOnlyUsernameFieldViewModel;
  }

  /**
   * Uses the default binding component. When attachToRoot is false, root only lends layout
   * parameters and the caller must attach the returned root view.
   */
  @NonNull
  public static FragmentSystemCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSystemCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id tells inflateInternal which concrete binding to build for the inflated tree.
    return ViewDataBinding.<FragmentSystemCreatorBinding>inflateInternal(inflater, R.layout.fragment_system_creator, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the root view has no container layout parameters
   * until it is added somewhere.
   */
  @NonNull
  public static FragmentSystemCreatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSystemCreatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSystemCreatorBinding>inflateInternal(inflater, R.layout.fragment_system_creator, null, false, component);
  }

  /**
   * The view must be the root of fragment_system_creator; the cast holds because the layout id
   * picks the binding class.
   */
  public static FragmentSystemCreatorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSystemCreatorBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSystemCreatorBinding)bind(component, view, R.layout.fragment_system_creator);
  }
}
