/*
 * Keeps the two usage rows (base and overage, each a text and a ProgressBar) and the status text
 * as public fields. Instances come only from static factories that inflate or bind
 * R.layout.remote_data_usage_view via ViewDataBinding. Factories without a component use
 * DataBindingUtil's default component, and the component-taking overloads are deprecated.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.remote.details.RemoteDataUsageViewModel;

/**
 * Holds the bound views of the remote_data_usage_view layout plus the bound view model. The
 * subclass does the actual binding.
 */
public abstract class RemoteDataUsageViewBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar dataBaseProgress;
    @NonNull
    public final TextView dataBaseUsedText;
    @NonNull
    public final ProgressBar dataOverageProgress;
    @NonNull
    public final TextView dataOverageUsedText;
    @NonNull
    public final TextView dataRequestStatusText;
    /**
     * Set by the subclass's setViewModel and read by getViewModel and by the bindings.
     */
    @Bindable
    protected RemoteDataUsageViewModel mViewModel;

    /**
     * Parameters follow field order, not slot order; the subclass passes slots 3, 2, 5, 4 and 1 in
     * that sequence.
     */
    protected RemoteDataUsageViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar dataBaseProgress, TextView dataBaseUsedText, ProgressBar dataOverageProgress, TextView dataOverageUsedText, TextView dataRequestStatusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dataBaseProgress = dataBaseProgress;
        this.dataBaseUsedText = dataBaseUsedText;
        this.dataOverageProgress = dataOverageProgress;
        this.dataOverageUsedText = dataOverageUsedText;
        this.dataRequestStatusText = dataRequestStatusText;
    }

    /**
     * Implemented by the subclass, which also marks the bindings dirty and requests a rebind.
     */
    public abstract void setViewModel(@Nullable RemoteDataUsageViewModel viewModel);

    @Nullable
    public RemoteDataUsageViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static RemoteDataUsageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the view to root; false uses root only for layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RemoteDataUsageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<RemoteDataUsageViewBinding>inflateInternal(inflater, R.layout.remote_data_usage_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RemoteDataUsageViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No root, so the view is inflated without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RemoteDataUsageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null root with attachToRoot false returns a detached view.
        return ViewDataBinding.<RemoteDataUsageViewBinding>inflateInternal(inflater, R.layout.remote_data_usage_view, null, false, bindingComponent);
    }

    public static RemoteDataUsageViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RemoteDataUsageViewBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Casts the result, so the view should be the root of an inflated remote_data_usage_view.
        return (RemoteDataUsageViewBinding)bind(bindingComponent, view, R.layout.remote_data_usage_view);
    }
}
