/*
 * Concrete binding for fragment_views that keeps the info text and a progress bar in step with the
 * views view model. Setting the model, or a change in either of its two observed LiveData values,
 * sets a bit in mDirtyFlags and requests a rebind. executeBindings then snapshots and clears those
 * bits under the lock and refreshes only the views whose inputs are flagged. The info text shows
 * the inline error message and is hidden only when that message is empty. The progress bar is
 * shown only when the loading value is true.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

public class FragmentViewsBindingImpl extends FragmentViewsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The list is the one view found by id and lands at slot 3. Slots 0 to 2 are the tagged
        // views whose tags the constructor clears.
        sViewsWithIds.put(R.id.views_list, 3);
    }
    /**
     * Progress bar at slot 2. It has no public field, so only this binding changes its visibility.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView2;

    public FragmentViewsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a four-element array indexed by slot, which the
        // private constructor casts and hands on.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentViewsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves two observed slots: 0 for the error message LiveData and 1 for the
        // loading LiveData. These match the registrations in executeBindings and the cases in
        // onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        this.infoText.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        this.viewsContainer.setTag(null);
        // Links the root to this binding so a later lookup on the same root finds it.
        setRootTag(root);
        // Forces a first pass before any model is set. The views then start from the null-model
        // state: info text visible with null text, progress bar gone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 means a full refresh and lies inside both masks, 0xd and 0xe. Assigning
                // instead of OR-ing loses nothing, because every input is re-read anyway.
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
        // 40: id of the viewsViewModel variable
        if (40 == variableId) {
            setViewsViewModel((com.dortedex.acs.navigation.views.ViewsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewsViewModel(@Nullable com.dortedex.acs.navigation.views.ViewsViewModel ViewsViewModel) {
        // The model is stored before its flag is set, so the pass the flag triggers sees the new
        // model. Bit 0x4 falls inside both masks, so both views refresh.
        this.mViewsViewModel = ViewsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewsViewModelInlineErrorMessage((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewsViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewsViewModelInlineErrorMessage(androidx.lifecycle.MutableLiveData<java.lang.String> ViewsViewModelInlineErrorMessage, int fieldId) {
        // Only a whole-value change, reported with field id 0, sets bit 0x1. Returning true tells
        // the base class a rebind is due.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewsViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewsViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing in one locked step means a bit set during this pass stays in the
        // field and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.navigation.views.ViewsViewModel viewsViewModel = mViewsViewModel;
        java.lang.Boolean viewsViewModelIsLoadingGetValue = null;
        java.lang.String viewsViewModelInlineErrorMessageGetValue = null;
        int javaLangStringViewsViewModelInlineErrorMessageViewGONEViewVISIBLE = 0;
        int viewsViewModelIsLoadingViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewsViewModelIsLoading = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewsViewModelInlineErrorMessage = null;
        boolean viewsViewModelIsLoadingGetValueViewVISIBLEViewGONE = false;
        boolean javaLangStringViewsViewModelInlineErrorMessageIsEmpty = false;

        // 0xf covers the four input bits. With none set, both compute blocks and both view updates
        // are skipped.
        if ((dirtyFlags & 0xfL) != 0) {


            // Runs for the error message (0x1), the model (0x4) or a full refresh (0x8). Flags of
            // just 0x2 give 0x2 & 0xd = 0, so the info text is left alone.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewsViewModel != null) {
                        // read viewsViewModel.inlineErrorMessage
                        viewsViewModelInlineErrorMessage = viewsViewModel.getInlineErrorMessage();
                    }
                    // Points slot 0 at the current LiveData, or drops it when null, so a replaced
                    // model is no longer observed.
                    updateLiveDataRegistration(0, viewsViewModelInlineErrorMessage);


                    if (viewsViewModelInlineErrorMessage != null) {
                        // read viewsViewModel.inlineErrorMessage.getValue()
                        viewsViewModelInlineErrorMessageGetValue = viewsViewModelInlineErrorMessage.getValue();
                    }


                    // A null message leaves isEmpty false, so the info text stays VISIBLE with
                    // null text; only an empty string hides it.
                    if (viewsViewModelInlineErrorMessageGetValue != null) {
                        // read viewsViewModel.inlineErrorMessage.getValue().isEmpty()
                        javaLangStringViewsViewModelInlineErrorMessageIsEmpty = viewsViewModelInlineErrorMessageGetValue.isEmpty();
                    }
                if((dirtyFlags & 0xdL) != 0) {
                    if(javaLangStringViewsViewModelInlineErrorMessageIsEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read viewsViewModel.inlineErrorMessage.getValue().isEmpty() ? View.GONE : View.VISIBLE
                    javaLangStringViewsViewModelInlineErrorMessageViewGONEViewVISIBLE = ((javaLangStringViewsViewModelInlineErrorMessageIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // Runs for loading (0x2), the model (0x4) or a full refresh (0x8). A new model gives
            // 0x4, which passes both 0xd and 0xe.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewsViewModel != null) {
                        // read viewsViewModel.isLoading
                        viewsViewModelIsLoading = viewsViewModel.isLoading();
                    }
                    updateLiveDataRegistration(1, viewsViewModelIsLoading);


                    if (viewsViewModelIsLoading != null) {
                        // read viewsViewModel.isLoading.getValue()
                        viewsViewModelIsLoadingGetValue = viewsViewModelIsLoading.getValue();
                    }


                    // read safeUnbox(viewsViewModel.isLoading.getValue())
                    viewsViewModelIsLoadingGetValueViewVISIBLEViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewsViewModelIsLoadingGetValue);
                // safeUnbox turns a null Boolean into false, so a missing model or an unset value
                // hides the progress bar.
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewsViewModelIsLoadingGetValueViewVISIBLEViewGONE) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read safeUnbox(viewsViewModel.isLoading.getValue()) ? View.VISIBLE : View.GONE
                    viewsViewModelIsLoadingViewVISIBLEViewGONE = ((viewsViewModelIsLoadingGetValueViewVISIBLEViewGONE) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // The writes use the same masks as the reads, so a view is only touched when its values
        // were just computed.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.infoText, viewsViewModelInlineErrorMessageGetValue);
            this.infoText.setVisibility(javaLangStringViewsViewModelInlineErrorMessageViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            this.mboundView2.setVisibility(viewsViewModelIsLoadingViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewsViewModel.inlineErrorMessage
        flag 1 (0x2L): viewsViewModel.isLoading
        flag 2 (0x4L): viewsViewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewsViewModel.inlineErrorMessage.getValue().isEmpty() ? View.GONE : View.VISIBLE
        flag 5 (0x20L): viewsViewModel.inlineErrorMessage.getValue().isEmpty() ? View.GONE : View.VISIBLE
        flag 6 (0x40L): safeUnbox(viewsViewModel.isLoading.getValue()) ? View.VISIBLE : View.GONE
        flag 7 (0x80L): safeUnbox(viewsViewModel.isLoading.getValue()) ? View.VISIBLE : View.GONE
    flag mapping end*/
}
