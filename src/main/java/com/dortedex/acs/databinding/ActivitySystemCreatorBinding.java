/*
 * Holds typed references to the views of the activity_system_creator layout and a bindable view
 * model for the system creator screen. The static inflate overloads funnel into
 * ViewDataBinding.inflateInternal with that layout resource, and the bind overloads wrap a view
 * already inflated from it. The overloads without a component argument fill in DataBindingUtil's
 * default component. A concrete subclass receives every view through the constructor and
 * implements the view-model setter, while the getter reads the shared protected field.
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
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.create.SystemCreatorActivityViewModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Abstract because the view-model setter has no body here, and the protected constructor means
 * callers obtain instances through the static inflate and bind methods.
 */
@SuppressWarnings("unused")
public abstract class ActivitySystemCreatorBinding extends ViewDataBinding {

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
    public final RelativeLayout creatorView;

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
    public final TextView systemInfoText;

    @NonNull
    public final TextView systemLoginTitle;

    @NonNull
    public final TextInputEditText systemPasswordEditText;

    @NonNull
    public final TextInputEditText systemUsernameEditText;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final Toolbar topToolbar;

    @NonNull
    public final TextView usernameTitle;

    @Bindable
    protected SystemCreatorActivityViewModel mSystemCreatorViewModel;

    /**
     * Stores each view reference in the field of the same name after passing the binding
     * component, root view and _localFieldCount to ViewDataBinding.
     */
    protected ActivitySystemCreatorBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                           TextView addressTitle, TextView apiVersion, TextView apiVersionTitle, Button btnDone, RelativeLayout btnLayout, RelativeLayout creatorView, TextInputEditText editAddress, RelativeLayout editAddressLayout, EditText editPass, EditText editPort, RelativeLayout editPortLayout, EditText editUsername, TextView errorText, LinearLayout inputFieldsContainer, ProgressBar loginProgressWheel, TextView passwordTitle, TextView portTitle, TextView serverVersion, TextView serverVersionTitle, ShimmerFrameLayout shimmerContainer, TextView systemInfoText, TextView systemLoginTitle, TextInputEditText systemPasswordEditText, TextInputEditText systemUsernameEditText, TextView toolbarTitle, Toolbar topToolbar, TextView usernameTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressTitle = addressTitle;
        this.apiVersion = apiVersion;
        this.apiVersionTitle = apiVersionTitle;
        this.btnDone = btnDone;
        this.btnLayout = btnLayout;
        this.creatorView = creatorView;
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
        this.systemInfoText = systemInfoText;
        this.systemLoginTitle = systemLoginTitle;
        this.systemPasswordEditText = systemPasswordEditText;
        this.systemUsernameEditText = systemUsernameEditText;
        this.toolbarTitle = toolbarTitle;
        this.topToolbar = topToolbar;
        this.usernameTitle = usernameTitle;
    }

    public abstract void setSystemCreatorViewModel(@Nullable SystemCreatorActivityViewModel systemCreatorViewModel);

    /**
     * Returns whatever is currently in mSystemCreatorViewModel, or null if nothing has been
     * stored.
     */
    @Nullable
    public SystemCreatorActivityViewModel getSystemCreatorViewModel() {
        return mSystemCreatorViewModel;
    }

    /**
     * Example: inflate(inflater, parent, false) inflates the layout using parent only for layout
     * parameters, without adding the view to it, the same as the four-argument overload with the
     * default component.
     */
    @NonNull
    public static ActivitySystemCreatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Shared path for the ViewGroup overloads; with attachToRoot true the inflated view is added
     * to root.
     */
    @NonNull
    @Deprecated
    public static ActivitySystemCreatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_system_creator, root, attachToRoot, component);
    }

    @NonNull
    public static ActivitySystemCreatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySystemCreatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the inflated root gets no parent layout parameters
        // and is not attached; the caller must add getRoot() to a container itself.
        return ViewDataBinding.<ActivitySystemCreatorBinding>inflateInternal(inflater, R.layout.activity_system_creator, null, false, component);
    }

    /**
     * For a view already inflated from activity_system_creator; delegates with the default
     * component.
     */
    public static ActivitySystemCreatorBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySystemCreatorBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the binding that ViewDataBinding.bind creates for this layout
        // resource being of this type.
        return (ActivitySystemCreatorBinding)bind(component, view, R.layout.activity_system_creator);
    }
}
