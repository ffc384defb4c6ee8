/*
 * Binds the list header title to the observable title field of its model. The constructor maps two
 * views, clears their tags and schedules a full first bind. A new model sets bit 0x2, a change to
 * the observed field sets 0x1, and either schedules a rebind. executeBindings swaps those bits for
 * zero under the lock and, when any is set, re-registers slot 0 on the model's current field and
 * copies its value into the header text.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemListHeaderBindingImpl extends ItemListHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views carry IDs outside the mapped slots, so the constant stays null.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // 0x1: listTitleViewModel.itemListTitle, 0x2: listTitleViewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    public ItemListHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 is the root, 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemListHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot, used for the title ObservableField.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        this.itemListHeaderTitle.setTag(null);
        // Tags the root with this binding so it can be found from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces pending bits rather than adding to them; 0x4 alone still passes the 0x7
            // check.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dortedex.acs.BR.listTitleViewModel == variableId) {
            setListTitleViewModel((com.dortedex.acs.itemlist.ItemListTitleViewModel) variable);
            return true;
        }
        return false;
    }

    public void setListTitleViewModel(@Nullable com.dortedex.acs.itemlist.ItemListTitleViewModel ListTitleViewModel) {
        this.mListTitleViewModel = ListTitleViewModel;
        synchronized(this) {
            // Marks the model as replaced so the next pass re-reads its title field.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.listTitleViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-field change on slot 0 counts; other notifications are ignored.
        if (localFieldId == 0 && fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.itemlist.ItemListTitleViewModel listTitleViewModel = mListTitleViewModel;
        androidx.databinding.ObservableField<android.text.SpannableString> itemListTitle = null;
        android.text.SpannableString itemListTitleGet = null;
        // Any of the three bits triggers the full read; with none set the header text is left as
        // it is.
        if ((dirtyFlags & 0x7L) != 0) {
            if (listTitleViewModel != null) {
                // read listTitleViewModel.itemListTitle
                itemListTitle = listTitleViewModel.getItemListTitle();
            }
            // Moves the listener to the current field; with a null model slot 0 is dropped and the
            // title becomes null.
            updateRegistration(0, itemListTitle);
            if (itemListTitle != null) {
                itemListTitleGet = itemListTitle.get();
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemListHeaderTitle, itemListTitleGet);
        }
    }
}
