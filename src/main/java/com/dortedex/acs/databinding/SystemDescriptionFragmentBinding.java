/*
 * Declares the binding for the system_description_fragment layout. It exposes the two buttons and
 * two text views from that layout and holds the SystemDescriptionViewModel, while a subclass
 * implements setDescriptionViewModel and the update logic. The inflate methods build the view tree
 * from R.layout.system_description_fragment and return its binding, and bind wraps a view already
 * inflated from that layout. The overloads without a component argument use DataBindingUtil's
 * default component.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.systemlist.SystemDescriptionViewModel;

public abstract class SystemDescriptionFragmentBinding extends ViewDataBinding {
    /**
     * Each view field is assigned once in the constructor and never replaced, so callers can keep
     * the reference for the life of the binding.
     */
    @NonNull
    public final Button addSystemManuallyButton;
    @NonNull
    public final Button myAxisSignInButton;
    @NonNull
    public final TextView remoteSystemDescription;
    @NonNull
    public final TextView systemDescriptionHeader;
    /**
     * Set only by the subclass through setDescriptionViewModel and read back by the getter, so it
     * is null until that setter has run.
     */
    @Bindable
    protected SystemDescriptionViewModel mDescriptionViewModel;

    /**
     * The subclass passes the views in after mapping the layout, together with how many
     * observables it tracks.
     */
    protected SystemDescriptionFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button addSystemManuallyButton, Button myAxisSignInButton, TextView remoteSystemDescription, TextView systemDescriptionHeader) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addSystemManuallyButton = addSystemManuallyButton;
        this.myAxisSignInButton = myAxisSignInButton;
        this.remoteSystemDescription = remoteSystemDescription;
        this.systemDescriptionHeader = systemDescriptionHeader;
    }

    /**
     * The subclass stores the view model here and decides which views to refresh.
     * getDescriptionViewModel returns the last value stored.
     */
    public abstract void setDescriptionViewModel(@Nullable SystemDescriptionViewModel descriptionViewModel);

    @Nullable
    public SystemDescriptionViewModel getDescriptionViewModel() {
        return mDescriptionViewModel;
    }

    @NonNull
    public static SystemDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SystemDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<SystemDescriptionFragmentBinding>inflateInternal(inflater, R.layout.system_description_fragment, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static SystemDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SystemDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<SystemDescriptionFragmentBinding>inflateInternal(inflater, R.layout.system_description_fragment, null, false, bindingComponent);
    }

    public static SystemDescriptionFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SystemDescriptionFragmentBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds because bind looks up the binding for this layout's ID. The view must be
        // the root of that layout.
        return (SystemDescriptionFragmentBinding)bind(bindingComponent, view, R.layout.system_description_fragment);
    }
}
