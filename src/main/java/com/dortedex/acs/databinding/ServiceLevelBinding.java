/*
 * Declares the binding for the service_level layout. It holds the ImageButton and TextView from
 * that layout and the ServiceLevelViewModel that drives them, and it leaves the setter and the
 * update logic to a subclass. The inflate methods build the view tree from R.layout.service_level
 * and return its binding, and bind wraps a view that was already inflated from that layout. The
 * overloads without a component argument use DataBindingUtil's default component.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.video.ServiceLevelViewModel;

public abstract class ServiceLevelBinding extends ViewDataBinding {
    @NonNull
    public final ImageButton serviceLevelButton;
    @NonNull
    public final TextView serviceLevelButtonText;
    /**
     * Written only by the subclass's setter and read back by getServiceLevelViewModel, so it is
     * null until that setter has run.
     */
    @Bindable
    protected ServiceLevelViewModel mServiceLevelViewModel;

    /**
     * _localFieldCount tells the base class how many observables the subclass tracks. The views
     * arrive already cast from the subclass's mapping.
     */
    protected ServiceLevelBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton serviceLevelButton, TextView serviceLevelButtonText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.serviceLevelButton = serviceLevelButton;
        this.serviceLevelButtonText = serviceLevelButtonText;
    }

    public abstract void setServiceLevelViewModel(@Nullable ServiceLevelViewModel serviceLevelViewModel);

    @Nullable
    public ServiceLevelViewModel getServiceLevelViewModel() {
        return mServiceLevelViewModel;
    }

    @NonNull
    public static ServiceLevelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ServiceLevelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ServiceLevelBinding>inflateInternal(inflater, R.layout.service_level, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ServiceLevelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ServiceLevelBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ServiceLevelBinding>inflateInternal(inflater, R.layout.service_level, null, false, bindingComponent);
    }

    /**
     * The view must be the root of a service_level layout, because bind looks up the binding for
     * that layout ID.
     */
    public static ServiceLevelBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ServiceLevelBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ServiceLevelBinding)bind(bindingComponent, view, R.layout.service_level);
    }
}
