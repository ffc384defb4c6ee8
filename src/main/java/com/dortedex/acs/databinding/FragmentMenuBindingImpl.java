/*
 * Concrete fragment_menu binding: the constructor maps two view slots, hands them to the base
 * class and marks the binding dirty. executeBindings writes no views and only clears the dirty
 * flags, so hasPendingBindings is true only from an invalidateAll until the next executeBindings
 * pass.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

public class FragmentMenuBindingImpl extends FragmentMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list is looked up by view id; slot 1 here must match the bindings[1] cast in
        // the constructor.
        sViewsWithIds.put(R.id.more_list_view, 1);
    }
    private long mDirtyFlags = -1L;

    public FragmentMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 is the root views container, 1 the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, so onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value makes hasPendingBindings true until executeBindings sets it back
            // to 0.
            mDirtyFlags = 0x2L;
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
        // Only the mainViewModel id is accepted; any other id returns false and stores nothing.
        if (com.dortedex.acs.BR.mainViewModel == variableId) {
            setMainViewModel((com.dortedex.acs.MainActivityViewModel) variable);
            return true;
        }
        return false;
    }

    public void setMainViewModel(@Nullable com.dortedex.acs.MainActivityViewModel MainViewModel) {
        // The layout reads nothing from the main model; it is kept for the getter.
        this.mMainViewModel = MainViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
