/*
 * Keeps the header title text equal to the view model's systemListTitle. Three dirty bits drive
 * it: 0x1 when the title field changes, 0x2 when the view model is replaced and 0x4 for a full
 * invalidate. Any of these makes executeBindings re-read the view model, move the slot-0 observer
 * to its current title field and set the text. The constructor calls invalidateAll, so the first
 * pass sets the text, which stays null until a view model with a title is present.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.systemlist.SystemListTitleViewModel;

public class SystemListHeaderBindingImpl extends SystemListHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public SystemListHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two view slots, 0 for the root LinearLayout and 1 for the title, while super receives 1
        // because only one observable field is watched.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SystemListHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tags used by mapBindings to find the views are cleared once the views are held in
        // fields.
        this.systemListHeaderTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone suffices because the single mask in executeBindings, 0x7, includes it.
                mDirtyFlags = 0x4L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 20 is the variable id also sent by notifyPropertyChanged in the setter; any other id
        // returns false.
        if (20 == variableId) {
            setListTitleViewModel((SystemListTitleViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListTitleViewModel(@Nullable SystemListTitleViewModel ListTitleViewModel) {
        // Stored before the bit is set, so the next pass reads the new view model; null makes the
        // title null.
        this.mListTitleViewModel = ListTitleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeListTitleViewModelSystemListTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeListTitleViewModelSystemListTitle(androidx.databinding.ObservableField<java.lang.String> ListTitleViewModelSystemListTitle, int fieldId) {
        // The title field reports its value change with property id 0; any other id returns false
        // and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared under the lock, so a change during the pass triggers a new
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.systemlist.SystemListTitleViewModel listTitleViewModel = mListTitleViewModel;
        androidx.databinding.ObservableField<java.lang.String> listTitleViewModelSystemListTitle = null;
        java.lang.String listTitleViewModelSystemListTitleGet = null;

        // 0x7 covers all three bits, so a title change, a new view model or a full invalidate each
        // re-read the title.
        if ((dirtyFlags & 0x7L) != 0) {


                if (listTitleViewModel != null) {
                    // read listTitleViewModel.systemListTitle
                    listTitleViewModelSystemListTitle = listTitleViewModel.systemListTitle;
                }
                // Attaches the slot-0 listener to the current title field and drops it from any
                // previous one; a null field leaves the slot unobserved.
                updateRegistration(0, listTitleViewModelSystemListTitle);


                if (listTitleViewModelSystemListTitle != null) {
                    // read listTitleViewModel.systemListTitle.get()
                    listTitleViewModelSystemListTitleGet = listTitleViewModelSystemListTitle.get();
                }
        }
        // Uses the same mask as the read, so the text is written exactly when it was re-read.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemListHeaderTitle, listTitleViewModelSystemListTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): listTitleViewModel.systemListTitle
        flag 1 (0x2L): listTitleViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
