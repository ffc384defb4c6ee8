/*
 * Concrete fragment_playback binding: it shows or hides the inline info text and sets its content
 * from two LiveData of the PlaybackViewModel, and it drives the included video binding as a child.
 * Setters and onFieldChange OR bits into mDirtyFlags under the lock on this and request a rebind.
 * executeBindings takes and clears the flags, re-reads the LiveData whose masks are hit, writes
 * the TextView and then runs the include. invalidateAll, hasPendingBindings and setLifecycleOwner
 * also pass through to the include.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

/**
 * Binds fragment_playback: the inline info text (visibility and text) follows the
 * PlaybackViewModel's LiveData. Dirty bits: 0x1 video include, 0x2 isInlineInfoTextVisible,
 * 0x4 inlineInfoText, 0x8 playbackViewModel replaced, 0x10 invalidate all.
 */
public class FragmentPlaybackBindingImpl extends FragmentPlaybackBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots in all; the root at index 0 includes the video layout, whose binding lands in
        // slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"video"},
            new int[] {2},
            new int[] {com.dortedex.acs.R.layout.video});
        sViewsWithIds = new android.util.SparseIntArray();
        // The StreamView is found by id into slot 3; slot 1 holds the inline TextView and slot 0
        // the root FrameLayout.
        sViewsWithIds.put(R.id.live_video, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentPlaybackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentPlaybackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields: 0 is the video include, 1 the visibility LiveData and 2 the text
        // LiveData, matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.TextView) bindings[1]
            , (com.dortedex.lib.multiview.stream.StreamView) bindings[3]
            , (com.dortedex.acs.databinding.VideoBinding) bindings[2]
            );
        this.inlineInfoText.setTag(null);
        // Registers the include as a child of this binding, so that it is rebound under this one.
        setContainedBinding(this.video);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // The include is invalidated as well, because executeBindings only runs it through
        // executeBindingsOn.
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
        // Pending work in the include also counts as pending here.
        if (video.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.dortedex.acs.BR.playbackViewModel == variableId) {
            setPlaybackViewModel((com.dortedex.acs.video.playback.PlaybackViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPlaybackViewModel(@Nullable com.dortedex.acs.video.playback.PlaybackViewModel PlaybackViewModel) {
        this.mPlaybackViewModel = PlaybackViewModel;
        synchronized(this) {
            // 0x8 is in both masks, 0x1a and 0x1c, so a new model re-reads and re-registers both
            // LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.playbackViewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the include's LiveData observations use the same lifecycle owner.
        video.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != com.dortedex.acs.BR._all) {
            return false;
        }
        switch (localFieldId) {
            case 0 :
                // 0x1 is in neither executeBindings mask, so it only marks the binding pending;
                // the include itself is run by executeBindingsOn(video).
                synchronized(this) { mDirtyFlags |= 0x1L; }
                return true;
            case 1 :
                synchronized(this) { mDirtyFlags |= 0x2L; }
                return true;
            case 2 :
                synchronized(this) { mDirtyFlags |= 0x4L; }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.video.playback.PlaybackViewModel playbackViewModel = mPlaybackViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> inlineVisible = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> inlineText = null;
        // GONE is the default, so a null model, LiveData or value hides the text; only
        // Boolean.TRUE makes it VISIBLE.
        int inlineVisibility = android.view.View.GONE;
        java.lang.String text = null;

        // Mask 0x1a covers the visibility LiveData (0x2), a new model (0x8) and a full invalidate
        // (0x10); a text-only change gives 0x4 & 0x1a = 0 and leaves visibility alone.
        if ((dirtyFlags & 0x1aL) != 0) {
            if (playbackViewModel != null) {
                // read playbackViewModel.isInlineInfoTextVisible
                inlineVisible = playbackViewModel.isInlineInfoTextVisible();
            }
            updateLiveDataRegistration(1, inlineVisible);
            if (inlineVisible != null && java.lang.Boolean.TRUE.equals(inlineVisible.getValue())) {
                inlineVisibility = android.view.View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            if (playbackViewModel != null) {
                // read playbackViewModel.inlineInfoText
                inlineText = playbackViewModel.getInlineInfoText();
            }
            // Observes the current text LiveData as local field 2, or nothing when the model is
            // null.
            updateLiveDataRegistration(2, inlineText);
            if (inlineText != null) {
                text = inlineText.getValue();
            }
        }
        // Views are written only after both reads, and only for the masks that were hit.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.inlineInfoText.setVisibility(inlineVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inlineInfoText, text);
        }
        // Runs on every pass, even when no flag of this binding was set, so pending work in the
        // include is carried out here.
        executeBindingsOn(video);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
