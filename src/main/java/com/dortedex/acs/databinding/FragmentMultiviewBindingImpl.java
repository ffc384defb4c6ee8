/*
 * Concrete fragment_multiview binding that keeps the grid and the info text in step with two
 * LiveData of the MultiviewViewModel. Changes arrive through setMultiviewViewModel or
 * onFieldChange, which OR bits into mDirtyFlags and ask for a rebind. executeBindings then takes
 * and clears the flags, re-reads and re-registers each LiveData whose mask is hit, and writes the
 * views. Every write to mDirtyFlags is done under the lock on this, so a change made during a pass
 * is kept for the next pass.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

/**
 * Binds fragment_multiview: the grid shows while multiviewVisibility is true, the info text
 * (infoViewText) otherwise. Dirty bits: 0x1 multiviewVisibility, 0x2 infoViewText, 0x4 view
 * model replaced, 0x8 invalidate all.
 */
public class FragmentMultiviewBindingImpl extends FragmentMultiviewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentMultiviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots and no id table: 0 is the root FrameLayout, 1 the Multiview and 2 the info
        // TextView, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentMultiviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 is the visibility LiveData and 1 the info text LiveData, as
        // registered in executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            , (com.dortedex.lib.multiview.Multiview) bindings[1]
            );
        this.infoView.setTag(null);
        this.multiview.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in both masks used in executeBindings, 0xd and 0xe, so both views are
                // rewritten; for example, 0x8 & 0xd is 0x8.
                mDirtyFlags = 0x8L;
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
        if (com.dortedex.acs.BR.multiviewViewModel == variableId) {
            setMultiviewViewModel((com.dortedex.acs.navigation.multiview.MultiviewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMultiviewViewModel(@Nullable com.dortedex.acs.navigation.multiview.MultiviewViewModel MultiviewViewModel) {
        this.mMultiviewViewModel = MultiviewViewModel;
        synchronized(this) {
            // 0x4 also sits in both masks, so a new model re-reads and re-registers both LiveData
            // in place of the old model's.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.multiviewViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only changes reported as BR._all count; returning true lets the base class schedule a
        // rebind, while false leaves the flags untouched.
        if (fieldId != com.dortedex.acs.BR._all) {
            return false;
        }
        switch (localFieldId) {
            case 0 :
                synchronized(this) { mDirtyFlags |= 0x1L; }
                return true;
            case 1 :
                synchronized(this) { mDirtyFlags |= 0x2L; }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.navigation.multiview.MultiviewViewModel multiviewViewModel = mMultiviewViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> visibleData = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> infoData = null;
        boolean multiviewVisible = false;
        java.lang.String infoText = null;

        // Runs for a visibility change (0x1), a new model (0x4) or a full invalidate (0x8); a
        // text-only change skips it, since 0x2 & 0xd is 0.
        if ((dirtyFlags & 0xdL) != 0) {
            if (multiviewViewModel != null) {
                // read multiviewViewModel.multiviewVisibility
                visibleData = multiviewViewModel.getMultiviewVisibility();
            }
            // Moves observation of local field 0 to the current LiveData; with a null model it
            // passes null and observes nothing.
            updateLiveDataRegistration(0, visibleData);
            // A null model, LiveData or value gives false, which shows the info text and hides the
            // grid; exactly one of the two is VISIBLE after this block.
            multiviewVisible = visibleData != null && androidx.databinding.ViewDataBinding.safeUnbox(visibleData.getValue());
            this.multiview.setVisibility(multiviewVisible ? android.view.View.VISIBLE : android.view.View.GONE);
            this.infoView.setVisibility(multiviewVisible ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            if (multiviewViewModel != null) {
                // read multiviewViewModel.infoViewText
                infoData = multiviewViewModel.getInfoViewText();
            }
            // Local field 1 follows the current info text LiveData, or nothing when the model is
            // null.
            updateLiveDataRegistration(1, infoData);
            if (infoData != null) {
                infoText = infoData.getValue();
            }
            // A null model or value writes null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.infoView, infoText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
