/*
 * Drives the live fragment's inline info text and PTZ view from two view models, and passes
 * binding work on to an included video layout. Setting a model, or a change in one of its
 * observables, sets a dirty bit and requests a rebind. executeBindings snapshots the bits, reads
 * and re-registers each observable whose mask matches, and only then writes the views. The include
 * is kept in step explicitly: it is invalidated, queried for pending work, given the lifecycle
 * owner and executed together with this binding.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

/**
 * Binds fragment_live: the inline info text (visibility and text) follows the LiveViewModel and
 * the PTZ view's visibility follows the PtzViewModel. Dirty bits: 0x1 video include, 0x2
 * isInlineInfoTextVisible, 0x4 inlineInfoText, 0x8 isPtzViewVisible, 0x10 ptzViewModel replaced,
 * 0x20 liveViewModel replaced, 0x40 invalidate all.
 */
public class FragmentLiveBindingImpl extends FragmentLiveBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots with one include: the layout named video sits inside the view at slot 0 and
        // its binding is stored in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"video"},
            new int[] {3},
            new int[] {com.dortedex.acs.R.layout.video});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.on_screen_button_container, 4);
        sViewsWithIds.put(R.id.fragment_camera_control_container, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentLiveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots are 0 the root FrameLayout, 1 ptzView, 2 inlineInfoText, 3 the video include, and
        // 4 and 5 from the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentLiveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local field slots; executeBindings registers the inline visibility, inline text and
        // PTZ visibility in slots 1, 2 and 3.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.dortedex.lib.ptz.PtzView) bindings[1]
            , (com.dortedex.acs.databinding.VideoBinding) bindings[3]
            );
        this.inlineInfoText.setTag(null);
        this.ptzView.setTag(null);
        // Marks video as contained in this binding, so its rebind requests go through this
        // binding.
        setContainedBinding(this.video);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets to the full-pass bit alone; the include is invalidated separately because
                // its flags live in its own binding.
                mDirtyFlags = 0x40L;
        }
        video.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here.
        if (video.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts ptzViewModel and liveViewModel; other ids return false.
        if (com.dortedex.acs.BR.ptzViewModel == variableId) {
            setPtzViewModel((com.dortedex.acs.video.live.ptz.PtzViewModel) variable);
        }
        else if (com.dortedex.acs.BR.liveViewModel == variableId) {
            setLiveViewModel((com.dortedex.acs.video.live.LiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPtzViewModel(@Nullable com.dortedex.acs.video.live.ptz.PtzViewModel PtzViewModel) {
        this.mPtzViewModel = PtzViewModel;
        synchronized(this) {
            // 0x10 is only in mask 0x58, so a new PTZ model rebinds just the PTZ view.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.ptzViewModel);
        super.requestRebind();
    }

    @Override
    public void setLiveViewModel(@Nullable com.dortedex.acs.video.live.LiveViewModel LiveViewModel) {
        this.mLiveViewModel = LiveViewModel;
        synchronized(this) {
            // 0x20 is in both 0x62 and 0x64, so a new live model rebinds both the inline text's
            // visibility and its content.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.liveViewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner so its LiveData bindings can observe as well.
        video.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only BR._all changes count; slot N then sets bit 1<<N, e.g. slot 2, the inline text,
        // sets 0x4.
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
            case 2 :
                synchronized(this) { mDirtyFlags |= 0x4L; }
                return true;
            case 3 :
                synchronized(this) { mDirtyFlags |= 0x8L; }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes during the pass start a new one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.video.live.LiveViewModel liveViewModel = mLiveViewModel;
        com.dortedex.acs.video.live.ptz.PtzViewModel ptzViewModel = mPtzViewModel;
        androidx.databinding.ObservableBoolean inlineVisible = null;
        androidx.databinding.ObservableField<java.lang.String> inlineText = null;
        androidx.databinding.ObservableBoolean ptzVisible = null;
        int inlineVisibility = android.view.View.GONE;
        java.lang.String text = null;
        int ptzVisibility = android.view.View.GONE;

        // 0x62 is 0x40|0x20|0x2. Example: when the inline visibility toggles, dirtyFlags is 0x2;
        // this block runs, while 0x2 & 0x64 and 0x2 & 0x58 are 0, so the other blocks skip.
        if ((dirtyFlags & 0x62L) != 0) {
            if (liveViewModel != null) {
                // read liveViewModel.isInlineInfoTextVisible
                inlineVisible = liveViewModel.isInlineInfoTextVisible();
            }
            updateRegistration(1, inlineVisible);
            // A null model or null ObservableBoolean leaves GONE; only a true value shows the
            // text.
            if (inlineVisible != null && inlineVisible.get()) {
                inlineVisibility = android.view.View.VISIBLE;
            }
        }
        // 0x64 is 0x40|0x20|0x4: a change of the inline text itself, a new live model or a full
        // pass.
        if ((dirtyFlags & 0x64L) != 0) {
            if (liveViewModel != null) {
                // read liveViewModel.inlineInfoText
                inlineText = liveViewModel.getInlineInfoText();
            }
            updateRegistration(2, inlineText);
            // Without a field, text stays null and setText below clears the view.
            if (inlineText != null) {
                text = inlineText.get();
            }
        }
        // 0x58 is 0x40|0x10|0x8: the PTZ flag, a new PTZ model or a full pass.
        if ((dirtyFlags & 0x58L) != 0) {
            if (ptzViewModel != null) {
                // read ptzViewModel.isPtzViewVisible
                ptzVisible = ptzViewModel.isPtzViewVisible;
            }
            updateRegistration(3, ptzVisible);
            if (ptzVisible != null && ptzVisible.get()) {
                ptzVisibility = android.view.View.VISIBLE;
            }
        }
        // Views are written only after all reads and registrations, using the same masks as the
        // reads.
        if ((dirtyFlags & 0x62L) != 0) {
            this.inlineInfoText.setVisibility(inlineVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inlineInfoText, text);
        }
        if ((dirtyFlags & 0x58L) != 0) {
            this.ptzView.setVisibility(ptzVisibility);
        }
        // Runs the include's pending bindings in the same pass, after this binding's own views.
        executeBindingsOn(video);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
