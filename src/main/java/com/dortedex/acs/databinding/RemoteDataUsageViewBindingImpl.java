/*
 * Shows base and overage data usage from five LiveData of RemoteDataUsageViewModel: two texts, two
 * progress values and a request status text. Each LiveData owns one local slot and the matching
 * dirty bit; setting the view model adds 0x20, and invalidateAll sets 0x40. executeBindings runs a
 * full pass when any bit in 0x7f is set, re-registering all five LiveData and rewriting every
 * view, so the per-field bits only decide whether a pass happens.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class RemoteDataUsageViewBindingImpl extends RemoteDataUsageViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    /**
     * The root LinearLayout, kept only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RemoteDataUsageViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: 0 is the root, 1 dataRequestStatusText, 2 dataBaseUsedText, 3 dataBaseProgress, 4 dataOverageUsedText, 5 dataOverageProgress.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RemoteDataUsageViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observed slots, one for each LiveData field of the view model, in the order of the
        // dirty flags below.
        super(bindingComponent, root, 5
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.dataBaseProgress.setTag(null);
        this.dataBaseUsedText.setTag(null);
        this.dataOverageProgress.setTag(null);
        this.dataOverageUsedText.setTag(null);
        this.dataRequestStatusText.setTag(null);
        setRootTag(root);
        // mDirtyFlags is declared as -1 and initialised before this body runs, so the 0x40 set
        // here replaces it rather than being overwritten.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    // 0x1: viewModel.dataBaseUsedText, 0x2: viewModel.dataBaseProgress,
    // 0x4: viewModel.dataRequestStatusText, 0x8: viewModel.dataOverageUsedText,
    // 0x10: viewModel.dataOverageProgress, 0x20: viewModel, 0x40: everything
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dortedex.acs.BR.viewModel == variableId) {
            setViewModel((com.dortedex.acs.remote.details.RemoteDataUsageViewModel) variable);
        } else {
            // Unknown ids return false, so callers can tell the variable is not used by this
            // layout.
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.acs.remote.details.RemoteDataUsageViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Bit 1 << slot must match the order of the updateLiveDataRegistration calls: slot 3,
        // overageUsedText, gives 0x8. Slots outside 0..4, or any field id other than BR._all,
        // return false.
        if (localFieldId >= 0 && localFieldId < 5 && fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taken and cleared under the lock, so changes arriving during the pass set fresh bits
            // for a later rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x7f covers the five field bits, 0x20 and 0x40.
        if ((dirtyFlags & 0x7fL) == 0) {
            return;
        }
        com.dortedex.acs.remote.details.RemoteDataUsageViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> baseUsedText = viewModel != null ? viewModel.getDataBaseUsedText() : null;
        // Each LiveData is registered before it is read, so its next change marks the slot dirty;
        // a null LiveData drops the old observer.
        updateLiveDataRegistration(0, baseUsedText);
        androidx.lifecycle.MutableLiveData<java.lang.Integer> baseProgress = viewModel != null ? viewModel.getDataBaseProgress() : null;
        updateLiveDataRegistration(1, baseProgress);
        androidx.lifecycle.MutableLiveData<java.lang.String> requestStatusText = viewModel != null ? viewModel.getDataRequestStatusText() : null;
        updateLiveDataRegistration(2, requestStatusText);
        androidx.lifecycle.MutableLiveData<java.lang.String> overageUsedText = viewModel != null ? viewModel.getDataOverageUsedText() : null;
        updateLiveDataRegistration(3, overageUsedText);
        androidx.lifecycle.MutableLiveData<java.lang.Integer> overageProgress = viewModel != null ? viewModel.getDataOverageProgress() : null;
        updateLiveDataRegistration(4, overageProgress);

        java.lang.String baseUsedTextValue = baseUsedText != null ? baseUsedText.getValue() : null;
        // The status text shows until the base usage text arrives.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dataRequestStatusText, requestStatusText != null ? requestStatusText.getValue() : null);
        // Example: a null base text shows the status text, while an empty string, being non-null,
        // hides it.
        this.dataRequestStatusText.setVisibility(baseUsedTextValue == null ? android.view.View.VISIBLE : android.view.View.GONE);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dataBaseUsedText, baseUsedTextValue);
        // safeUnbox turns a missing Integer into 0, so a null view model or value leaves the bar
        // at 0.
        this.dataBaseProgress.setProgress(androidx.databinding.ViewDataBinding.safeUnbox(baseProgress != null ? baseProgress.getValue() : null));
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dataOverageUsedText, overageUsedText != null ? overageUsedText.getValue() : null);
        this.dataOverageProgress.setProgress(androidx.databinding.ViewDataBinding.safeUnbox(overageProgress != null ? overageProgress.getValue() : null));
    }
}
