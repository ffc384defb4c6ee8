/*
 * Keeps the service-level views in step with a ServiceLevelViewModel. Two ObservableBoolean fields
 * of the view model decide whether the whole root and the button's text are shown, and its
 * onClickServiceLevelButton() supplies one click listener for both the root and the button. The
 * setter, invalidateAll and the two change handlers record changes as bits in mDirtyFlags.
 * executeBindings reads and clears those bits, re-subscribes to the current view model's two
 * observables and writes only the affected views. The view model object itself is not observed,
 * only its two observables.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.video.ServiceLevelViewModel;

public class ServiceLevelBindingImpl extends ServiceLevelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // No views are looked up by ID alone, because all three views in this layout are bound.
        sViewsWithIds = null;
    }

    /**
     * Bits: 0x1 means the text-visible observable changed, 0x2 the UI-visible observable changed,
     * 0x4 the view model was replaced, 0x8 full rebind.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final RelativeLayout mboundView0;

    public ServiceLevelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: 0 is the RelativeLayout root, 1 the button, 2 the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ServiceLevelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields, the two observables, which executeBindings registers as slots 0 and 1.
        super(bindingComponent, root, 2
                , (ImageButton) bindings[1]
                , (TextView) bindings[2]
        );
        // The root is kept in its own field because the base class exposes only the button and the
        // text.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.serviceLevelButton.setTag(null);
        this.serviceLevelButtonText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is in every mask (0xd, 0xc, 0xe), so a full rebind refreshes the listener and
            // both visibilities.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 30: serviceLevelViewModel
        if (30 == variableId) {
            // ID 30 selects serviceLevelViewModel. Any other ID returns false.
            setServiceLevelViewModel((ServiceLevelViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setServiceLevelViewModel(@Nullable ServiceLevelViewModel ServiceLevelViewModel) {
        // The view model is not registered here, so this binding only sees changes made through
        // the two observables or by calling this setter again. 0x4 is in all three masks, so a new
        // view model is fully re-read.
        this.mServiceLevelViewModel = ServiceLevelViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the text-visible observable and slot 1 the UI-visible one, matching
                // the updateRegistration calls in executeBindings.
                return onChangeServiceLevelViewModelIsServiceLevelTextVisible((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeServiceLevelViewModelIsServiceLevelUiVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeServiceLevelViewModelIsServiceLevelTextVisible(ObservableBoolean ServiceLevelViewModelIsServiceLevelTextVisible, int fieldId) {
        // ObservableBoolean reports a new value with field ID 0. Bit 0x1 appears only in mask 0xd,
        // so only the text visibility updates.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeServiceLevelViewModelIsServiceLevelUiVisible(ObservableBoolean ServiceLevelViewModelIsServiceLevelUiVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are read and cleared under one lock, so a change made during this pass
            // schedules another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean serviceLevelViewModelIsServiceLevelTextVisible = null;
        boolean serviceLevelViewModelIsServiceLevelTextVisibleGet = false;
        int serviceLevelViewModelIsServiceLevelTextVisibleViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener serviceLevelViewModelOnClickServiceLevelButton = null;
        com.dortedex.acs.video.ServiceLevelViewModel serviceLevelViewModel = mServiceLevelViewModel;
        boolean serviceLevelViewModelIsServiceLevelUiVisibleGet = false;
        int serviceLevelViewModelIsServiceLevelUiVisibleViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean serviceLevelViewModelIsServiceLevelUiVisible = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x8, 0x4 and 0x1 together: a full rebind, a new view model or a text-visible
            // change.
            if ((dirtyFlags & 0xdL) != 0) {

                // read serviceLevelViewModel.isServiceLevelTextVisible
                serviceLevelViewModelIsServiceLevelTextVisible = ((serviceLevelViewModel) != null) ? (serviceLevelViewModel.isServiceLevelTextVisible) : null;
                // Moves slot 0 to the current view model's observable and drops the observable of
                // a replaced view model. Passing null clears the slot.
                updateRegistration(0, serviceLevelViewModelIsServiceLevelTextVisible);


                // A null view model or a null field leaves the value false, which makes the text
                // GONE.
                if (serviceLevelViewModelIsServiceLevelTextVisible != null) {
                    // read serviceLevelViewModel.isServiceLevelTextVisible.get()
                    serviceLevelViewModelIsServiceLevelTextVisibleGet = serviceLevelViewModelIsServiceLevelTextVisible.get();
                }
                if((dirtyFlags & 0xdL) != 0) {
                    if(serviceLevelViewModelIsServiceLevelTextVisibleGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read serviceLevelViewModel.isServiceLevelTextVisible.get() ? View.VISIBLE : View.GONE
                    serviceLevelViewModelIsServiceLevelTextVisibleViewVISIBLEViewGONE = ((serviceLevelViewModelIsServiceLevelTextVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The listener is not observable, so it is fetched again only on a full rebind or a
            // new view model (0xc). A null view model leaves it null.
            if ((dirtyFlags & 0xcL) != 0) {


                if (serviceLevelViewModel != null) {
                    // read serviceLevelViewModel.onClickServiceLevelButton()
                    serviceLevelViewModelOnClickServiceLevelButton = serviceLevelViewModel.onClickServiceLevelButton();
                }
            }
            // Example: setting the UI-visible observable to true sets 0x2. The masks 0xd and 0xc
            // give zero, but 0xe matches, so only the root's visibility is re-read and set to
            // VISIBLE.
            if ((dirtyFlags & 0xeL) != 0) {

                // read serviceLevelViewModel.isServiceLevelUiVisible
                serviceLevelViewModelIsServiceLevelUiVisible = ((serviceLevelViewModel) != null) ? (serviceLevelViewModel.isServiceLevelUiVisible) : null;
                // Slot 1 follows the current view model's UI-visible observable in the same way as
                // slot 0 above.
                updateRegistration(1, serviceLevelViewModelIsServiceLevelUiVisible);


                if (serviceLevelViewModelIsServiceLevelUiVisible != null) {
                    // read serviceLevelViewModel.isServiceLevelUiVisible.get()
                    serviceLevelViewModelIsServiceLevelUiVisibleGet = serviceLevelViewModelIsServiceLevelUiVisible.get();
                }
                if((dirtyFlags & 0xeL) != 0) {
                    if(serviceLevelViewModelIsServiceLevelUiVisibleGet) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    // read serviceLevelViewModel.isServiceLevelUiVisible.get() ? View.VISIBLE : View.GONE
                    serviceLevelViewModelIsServiceLevelUiVisibleViewVISIBLEViewGONE = ((serviceLevelViewModelIsServiceLevelUiVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // Both views get the same listener, so a tap on the row or on the button goes to one
            // handler. A null listener clears both.
            this.mboundView0.setOnClickListener(serviceLevelViewModelOnClickServiceLevelButton);
            this.serviceLevelButton.setOnClickListener(serviceLevelViewModelOnClickServiceLevelButton);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A GONE root also hides the button and the text, whatever the text flag says.
            this.mboundView0.setVisibility(serviceLevelViewModelIsServiceLevelUiVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.serviceLevelButtonText.setVisibility(serviceLevelViewModelIsServiceLevelTextVisibleViewVISIBLEViewGONE);
        }
    }
}
