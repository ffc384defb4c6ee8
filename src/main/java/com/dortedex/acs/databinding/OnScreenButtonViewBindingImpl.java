/*
 * All bindings are driven from one dirty bit, 0x1: the constructor, setOnScreenButtonViewModel and
 * a change in any observed LiveData each set it. executeBindings then reads every LiveData again,
 * re-registers each in its slot, and rewrites the label, visibility and enabled state of all three
 * views plus the switch's checked state. Clicks on every view go through one listener that calls
 * back into _internalCallbackOnClick.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds on_screen_button_view: one of three views shows, by the kind of button (feature group,
 * feature or action button, toggle), with the label, enabled and toggled state of the view model.
 * A click on any of them runs performAction. Local fields 0..6 are the seven LiveData of
 * OnScreenButtonViewModel; any change rebinds all views.
 */
public class OnScreenButtonViewBindingImpl extends OnScreenButtonViewBinding implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final androidx.appcompat.widget.SwitchCompat mboundView3;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public OnScreenButtonViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four mapped views: 0 the root LinearLayout, 1 featureGroupButton, 2 the plain Button, 3
        // the SwitchCompat.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private OnScreenButtonViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 7
            , (android.widget.Button) bindings[1]
            );
        this.featureGroupButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.SwitchCompat) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // One listener is shared by all three views and is created before invalidateAll, so it
        // exists when executeBindings first attaches it. Its id 1 comes back as sourceId, which
        // the handler does not use.
        mCallback1 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        // mDirtyFlags is declared with all bits set, and Java runs that initializer before this
        // body, so the 0x1 set here replaces it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.dortedex.acs.BR.onScreenButtonViewModel == variableId) {
            setOnScreenButtonViewModel((com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOnScreenButtonViewModel(@Nullable com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel OnScreenButtonViewModel) {
        this.mOnScreenButtonViewModel = OnScreenButtonViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.onScreenButtonViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any slot counts here, since all seven LiveData share bit 0x1.
        if (fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the LiveData in its slot first, then reads it; a null LiveData or a null value
     * reads as false. For example, read(5, null) clears slot 5 and returns false.
     */
    private boolean read(int localFieldId, @Nullable androidx.lifecycle.MutableLiveData<java.lang.Boolean> liveData) {
        updateLiveDataRegistration(localFieldId, liveData);
        return liveData != null && androidx.databinding.ViewDataBinding.safeUnbox(liveData.getValue());
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Nothing dirty means nothing to rebind, so the views are left untouched.
        if (dirtyFlags == 0) {
            return;
        }
        com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel viewModel = mOnScreenButtonViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> labelData = viewModel != null ? viewModel.getOnScreenButtonLabel() : null;
        // Registration runs even for a null LiveData, which drops the observer left from a
        // previous view model.
        updateLiveDataRegistration(0, labelData);
        java.lang.String label = labelData != null ? labelData.getValue() : null;
        boolean isToggleButton = read(1, viewModel != null ? viewModel.getOnScreenButtonIsToggleButton() : null);
        boolean isFeatureGroup = read(2, viewModel != null ? viewModel.getOnScreenButtonIsFeatureGroup() : null);
        boolean isFeatureButton = read(3, viewModel != null ? viewModel.getOnScreenButtonIsFeatureButton() : null);
        boolean isActionButton = read(4, viewModel != null ? viewModel.getOnScreenButtonIsActionButton() : null);
        boolean isToggled = read(5, viewModel != null ? viewModel.getOnScreenButtonIsToggled() : null);
        boolean isEnabled = read(6, viewModel != null ? viewModel.getOnScreenButtonIsEnabled() : null);

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.featureGroupButton, label);
        // Visibility follows the flags independently: with isFeatureButton false and
        // isActionButton true only the plain Button shows, and with all four kind flags false all
        // three views are GONE.
        this.featureGroupButton.setVisibility(isFeatureGroup ? android.view.View.VISIBLE : android.view.View.GONE);
        this.featureGroupButton.setEnabled(isEnabled);
        // Set again on every pass, always to the same listener instance.
        this.featureGroupButton.setOnClickListener(mCallback1);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, label);
        this.mboundView2.setVisibility((isFeatureButton || isActionButton) ? android.view.View.VISIBLE : android.view.View.GONE);
        this.mboundView2.setEnabled(isEnabled);
        this.mboundView2.setOnClickListener(mCallback1);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, label);
        this.mboundView3.setVisibility(isToggleButton ? android.view.View.VISIBLE : android.view.View.GONE);
        this.mboundView3.setEnabled(isEnabled);
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView3, isToggled);
        // The switch reacts to clicks rather than checked changes, so a tap runs performAction,
        // and its shown state is rewritten from isToggled whenever bindings run.
        this.mboundView3.setOnClickListener(mCallback1);
    }

    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so the click goes to the view model current then; with none set, the
        // click does nothing.
        com.dortedex.acs.onscreenbuttons.OnScreenButtonViewModel viewModel = mOnScreenButtonViewModel;
        if (viewModel != null) {
            viewModel.performAction();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
