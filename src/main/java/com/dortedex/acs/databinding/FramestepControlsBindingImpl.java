/*
 * Concrete binding for framestep_controls, a layout with no bound variables or observed values. It
 * locates nine views and hands eight of them to the parent as public fields. The dirty-flag cycle
 * still runs: construction sets one bit and requests a rebind, and executeBindings just clears it.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

public class FramestepControlsBindingImpl extends FramestepControlsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Eight ids map to slots 1 to 8; slot 0 is the root, found without an id.
        sViewsWithIds.put(R.id.framestep_prev, 1);
        sViewsWithIds.put(R.id.framestep_prev_touch_indicator, 2);
        sViewsWithIds.put(R.id.framestep_prev_line, 3);
        sViewsWithIds.put(R.id.framestep_prev_triangle, 4);
        sViewsWithIds.put(R.id.framestep_next, 5);
        sViewsWithIds.put(R.id.framestep_next_touch_indicator, 6);
        sViewsWithIds.put(R.id.framestep_next_triangle, 7);
        sViewsWithIds.put(R.id.framestep_next_line, 8);
    }
    /**
     * Root RelativeLayout at slot 0, held privately because the parent has no field for it.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FramestepControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FramestepControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent expects field-name order, so slots are passed out of sequence: framestepNext
        // comes from slot 5 and framestepPrev from slot 1. Zero observed slots are reserved.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x1 only marks that a first pass is owed, and hasPendingBindings
                // reports true until it is cleared.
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
        // There is nothing to store, and the method returns true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed slots exist, so no change can request a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass, because no view takes a bound value.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
