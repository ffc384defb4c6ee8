/*
 * Exposes typed references to the views of the fragment_local_notifications_system_settings
 * layout, among them a switch, a RecyclerView list and an add button, plus a bindable local
 * notification settings view model. Instances are produced by the static inflate and bind methods.
 * They all pass through ViewDataBinding with that layout resource and, unless a component is
 * given, DataBindingUtil's default component. A concrete subclass supplies the views via the
 * constructor and implements the setter.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel;

/**
 * Abstract because setLocalNsSettingsViewModel has no body here; the protected constructor keeps
 * callers on the static factories.
 */
@SuppressWarnings("unused")
public abstract class FragmentLocalNotificationsSystemSettingsBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton addSsidButton;

    @NonNull
    public final RelativeLayout associatedSsidContainer;

    @NonNull
    public final RecyclerView associatedSsidList;

    @NonNull
    public final TextView associatedSsidTitle;

    @NonNull
    public final SwitchCompat localNotificationSwitch;

    @NonNull
    public final LinearLayout localNotificationSystemConnectionSettingContainer;

    @NonNull
    public final TextView localNotificationSystemConnectionSettingSubtitle;

    @NonNull
    public final TextView localNotificationSystemConnectionSettingsTitle;

    @NonNull
    public final RelativeLayout parentLayout;

    @Bindable
    protected LocalNotificationSystemSettingsViewModel mLocalNsSettingsViewModel;

    /**
     * Copies the nine view parameters into the matching final fields after handing the binding
     * component, root view and local field count to ViewDataBinding.
     */
    protected FragmentLocalNotificationsSystemSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                              ImageButton addSsidButton, RelativeLayout associatedSsidContainer, RecyclerView associatedSsidList, TextView associatedSsidTitle, SwitchCompat localNotificationSwitch, LinearLayout localNotificationSystemConnectionSettingContainer, TextView localNotificationSystemConnectionSettingSubtitle, TextView localNotificationSystemConnectionSettingsTitle, RelativeLayout parentLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addSsidButton = addSsidButton;
        this.associatedSsidContainer = associatedSsidContainer;
        this.associatedSsidList = associatedSsidList;
        this.associatedSsidTitle = associatedSsidTitle;
        this.localNotificationSwitch = localNotificationSwitch;
        this.localNotificationSystemConnectionSettingContainer = localNotificationSystemConnectionSettingContainer;
        this.localNotificationSystemConnectionSettingSubtitle = localNotificationSystemConnectionSettingSubtitle;
        this.localNotificationSystemConnectionSettingsTitle = localNotificationSystemConnectionSettingsTitle;
        this.parentLayout = parentLayout;
    }

    public abstract void setLocalNsSettingsViewModel(@Nullable LocalNotificationSystemSettingsViewModel localNsSettingsViewModel);

    @Nullable
    public LocalNotificationSystemSettingsViewModel getLocalNsSettingsViewModel() {
        return mLocalNsSettingsViewModel;
    }

    /**
     * Delegates to the four-argument overload with the default component; a non-null root supplies
     * layout parameters even when attachToRoot is false.
     */
    @NonNull
    public static FragmentLocalNotificationsSystemSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLocalNotificationsSystemSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_local_notifications_system_settings, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentLocalNotificationsSystemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentLocalNotificationsSystemSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false mean the inflated root is neither attached nor given parent
        // layout parameters, so the caller places getRoot() itself.
        return ViewDataBinding.<FragmentLocalNotificationsSystemSettingsBinding>inflateInternal(inflater, R.layout.fragment_local_notifications_system_settings, null, false, component);
    }

    /**
     * For a view already inflated from this layout; uses the default component.
     */
    public static FragmentLocalNotificationsSystemSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentLocalNotificationsSystemSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the binding created for this layout resource is of this type.
        return (FragmentLocalNotificationsSystemSettingsBinding)bind(component, view, R.layout.fragment_local_notifications_system_settings);
    }
}
