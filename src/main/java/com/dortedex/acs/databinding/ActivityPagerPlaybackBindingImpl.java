/*
 * Wires the pager playback layout's views into the fields of its base binding and passes binding
 * work on to the single included framestep controls binding. The two static tables tell
 * mapBindings where each view goes in an 8-slot array, and the private constructor unpacks that
 * array. A dirty-flag long, guarded by synchronized(this), records pending work. Bit 0x1 is set
 * when framestep reports a whole change and bit 0x2 is set by invalidateAll. executeBindings
 * clears the flags and then runs the framestep binding's pending work. No variables are bound
 * here.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dortedex.acs.BR;
import com.dortedex.acs.R;
import com.dortedex.acs.video.VideoViewPager;
import com.dortedex.lib.timeline.TimelineView;

@SuppressWarnings("unchecked")
public class ActivityPagerPlaybackBindingImpl extends ActivityPagerPlaybackBinding  {

    /**
     * Include table for the view in slot 0 (the root): the framestep_controls layout is bound into
     * slot 5 rather than stored as a plain view.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 8 is the total slot count and must match the count passed to mapBindings in the public
        // constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"framestep_controls"},
            new int[] {5},
            new int[] {com.dortedex.acs.R.layout.framestep_controls});
        // Ids mapped here fill slots 2, 3, 4, 6 and 7 by view id; slots 0 and 1 are absent, so
        // mapBindings finds those by their tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_toolbar, 2);
        sViewsWithIds.put(R.id.bottom_toolbar, 3);
        sViewsWithIds.put(R.id.export_bottom_toolbar, 4);
        sViewsWithIds.put(R.id.video_pager, 6);
        sViewsWithIds.put(R.id.timeline, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPagerPlaybackBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and fills the slot array that the private constructor
        // then casts field by field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityPagerPlaybackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which is only framestep, local id 0 in
        // onFieldChange. Slots 2, 3 and 4 are bound through bind only when the view exists, so
        // those toolbar fields can be null.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[1]
            , (bindings[3] != null) ? com.dortedex.acs.databinding.VideoPlaybackBottomToolbarBinding.bind((android.view.View) bindings[3]) : null
            , (bindings[4] != null) ? com.dortedex.acs.databinding.VideoPlaybackBottomToolbarBinding.bind((android.view.View) bindings[4]) : null
            , (com.dortedex.acs.databinding.FramestepControlsBinding) bindings[5]
            , (com.dortedex.lib.timeline.TimelineView) bindings[7]
            , (bindings[2] != null) ? com.dortedex.acs.databinding.VideoTopToolbarBinding.bind((android.view.View) bindings[2]) : null
            , (com.dortedex.acs.video.VideoViewPager) bindings[6]
            );
        // Clears the tag mapBindings used to locate this view, now that it sits in a field.
        this.bottomToolArea.setTag(null);
        // Registers framestep as a child of this binding, which is what lets hasPendingBindings,
        // invalidateAll and executeBindings reach it.
        setContainedBinding(this.framestep);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Runs last, once every field is assigned, so the first pass binds both this binding and
        // framestep.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial all-ones value with just bit 0x2; framestep is
                // invalidated next so that both rebind in the same pass.
                mDirtyFlags = 0x2L;
        }
        framestep.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this binding's flags under the lock first, then asks framestep outside it; either
        // having work makes the answer true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (framestep.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwards the owner so the included binding observes with the same lifecycle as this one.
        super.setLifecycleOwner(lifecycleOwner);
        framestep.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is framestep, the only observed field, so every other id returns false and
        // triggers no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeFramestep((com.dortedex.acs.databinding.FramestepControlsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFramestep(com.dortedex.acs.databinding.FramestepControlsBinding Framestep, int fieldId) {
        // Only a whole-binding change (BR._all) sets bit 0x1 and returns true to request a rebind;
        // any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so every call returns true and the value is not stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // This binding has no expressions of its own, so after clearing the flags its only
            // work is framestep's pending bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(framestep);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): framestep
        flag 1 (0x2L): null
    flag mapping end*/
}
