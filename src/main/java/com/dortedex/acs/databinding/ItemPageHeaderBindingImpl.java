/*
 * Binds a page header whose single TextView shows the SpannableString held in the view model's
 * itemListTitle ObservableField. Setting the view model, or a whole-field change of itemListTitle,
 * ORs a bit into mDirtyFlags and leads to a rebind. executeBindings then takes and clears the
 * flags under the lock, moves the observer to the current field and writes its value to the title.
 * A null view model or a null field passes null as the text.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemPageHeaderBindingImpl extends ItemPageHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // 0x1: pageTitleViewModel.itemListTitle, 0x2: pageTitleViewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    public ItemPageHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 is the root, 1 the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemPageHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: only slot 0, the itemListTitle field, is observed.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        this.itemPageHeaderTitle.setTag(null);
        setRootTag(root);
        // mDirtyFlags is declared with all bits set; this call replaces it with 0x4, so the title
        // is bound once even if no view model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dortedex.acs.BR.pageTitleViewModel == variableId) {
            setPageTitleViewModel((com.dortedex.acs.itemlist.ItemPageTitleViewModel) variable);
            return true;
        }
        return false;
    }

    public void setPageTitleViewModel(@Nullable com.dortedex.acs.itemlist.ItemPageTitleViewModel PageTitleViewModel) {
        this.mPageTitleViewModel = PageTitleViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.pageTitleViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 and only BR._all count; any other change returns false and leaves the flags
        // alone.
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
        com.dortedex.acs.itemlist.ItemPageTitleViewModel pageTitleViewModel = mPageTitleViewModel;
        androidx.databinding.ObservableField<android.text.SpannableString> itemListTitle = null;
        android.text.SpannableString itemListTitleGet = null;
        // Mask 0x7 covers every bit, so any dirty state rewrites the title.
        if ((dirtyFlags & 0x7L) != 0) {
            if (pageTitleViewModel != null) {
                // read pageTitleViewModel.itemListTitle
                itemListTitle = pageTitleViewModel.getItemListTitle();
            }
            // This runs even when itemListTitle is null, so switching view models drops the
            // listener on the old field.
            updateRegistration(0, itemListTitle);
            if (itemListTitle != null) {
                itemListTitleGet = itemListTitle.get();
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemPageHeaderTitle, itemListTitleGet);
        }
    }
}
