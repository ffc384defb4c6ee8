/*
 * Declares the view references and the view-model holder for a connection-type layout with three
 * options, named allConnection, onlyWifi and onlySsid, each made of a container, a text view and a
 * check-mark image. A concrete subclass provides setConnectionTypeViewModel, while this class
 * keeps the model in a protected bindable field and offers static factories. Every inflate and
 * bind factory goes through ViewDataBinding for this layout id, using DataBindingUtil's default
 * component unless one is passed in. The library therefore decides which concrete binding object
 * is returned, and callers work with it through this type.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.more.notificationsettings.local.network.ConnectionTypeViewModel;

public abstract class ViewLocalNotifcationConnectionTypeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView allConnectionCheckMark;

  @NonNull
  public final RelativeLayout allConnectionContainer;

  @NonNull
  public final TextView allConnectionTextView;

  @NonNull
  public final ImageView onlySsidCheckMark;

  @NonNull
  public final RelativeLayout onlySsidContainer;

  @NonNull
  public final TextView onlySsidTextView;

  @NonNull
  public final ImageView onlyWifiCheckMark;

  @NonNull
  public final RelativeLayout onlyWifiContainer;

  @NonNull
  public final TextView onlyWifiTextView;

  /**
   * Returned by getConnectionTypeViewModel; it is null until a model is set.
   */
  @Bindable
  protected ConnectionTypeViewModel mConnectionTypeViewModel;

  /**
   * _localFieldCount goes to the base class, which sizes its slots for observed fields from it;
   * the nine views are stored unchanged for direct access.
   */
  protected ViewLocalNotifcationConnectionTypeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView allConnectionCheckMark, RelativeLayout allConnectionContainer,
      TextView allConnectionTextView, ImageView onlySsidCheckMark, RelativeLayout onlySsidContainer,
      TextView onlySsidTextView, ImageView onlyWifiCheckMark, RelativeLayout onlyWifiContainer,
      TextView onlyWifiTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.allConnectionCheckMark = allConnectionCheckMark;
    this.allConnectionContainer = allConnectionContainer;
    this.allConnectionTextView = allConnectionTextView;
    this.onlySsidCheckMark = onlySsidCheckMark;
    this.onlySsidContainer = onlySsidContainer;
    this.onlySsidTextView = onlySsidTextView;
    this.onlyWifiCheckMark = onlyWifiCheckMark;
    this.onlyWifiContainer = onlyWifiContainer;
    this.onlyWifiTextView = onlyWifiTextView;
  }

  public abstract void setConnectionTypeViewModel(
      @Nullable ConnectionTypeViewModel connectionTypeViewModel);

  @Nullable
  public ConnectionTypeViewModel getConnectionTypeViewModel() {
    return mConnectionTypeViewModel;
  }

  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the deprecated overload below is the only way to pass
    // another one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns its binding; with attachToRoot true the
    // inflated view is also added to root.
    return ViewDataBinding.<ViewLocalNotifcationConnectionTypeBinding>inflateInternal(inflater, R.layout.view_local_notifcation_connection_type, root, attachToRoot, component);
  }

  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent given, the view is never attached.
    return ViewDataBinding.<ViewLocalNotifcationConnectionTypeBinding>inflateInternal(inflater, R.layout.view_local_notifcation_connection_type, null, false, component);
  }

  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewLocalNotifcationConnectionTypeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding class to create for view, and the result is
    // cast to this type.
    return (ViewLocalNotifcationConnectionTypeBinding)bind(component, view, R.layout.view_local_notifcation_connection_type);
  }
}
