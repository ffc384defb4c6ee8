/*
 * Drives the visibility of a video screen's views from a VideoViewModel that exposes three
 * ObservableBoolean flags. Setting the model, or a change in any observed flag, sets bits in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under the
 * lock. It re-reads and re-registers only the flags whose bits are set, then turns each flag into
 * VISIBLE or GONE on the matching views. The constructor maps the views out of the root, clears
 * their tags and calls invalidateAll, so the first pass writes every view.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

public class VideoBindingImpl extends VideoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Only the two VideoView children are registered by id here, at slots 5 and 6 of the
        // seven-slot bindings array that the private constructor casts from.
        sViewsWithIds.put(R.id.custom_ca_test_video_view, 5);
        sViewsWithIds.put(R.id.video_view, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;

    public VideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 7 sizes the bindings array as indices 0 to 6, which covers every slot the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private VideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable fields this binding tracks, matching the local ids 0
        // to 2 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[6]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.noVideoView.setTag(null);
        this.videoProgressWheel.setTag(null);
        this.videoSnapshot.setTag(null);
        setRootTag(root);
        // This must come last, after every view field is assigned, because the pass it schedules
        // writes to all of those views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 4 (0x10) is contained in every mask that executeBindings tests, so all
                // blocks run; for example 0x10 & 0x19 = 0x10, which is nonzero.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, from invalidateAll, a model change or a flag change, counts as a
            // pending binding until executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 38: id of the videoViewModel variable
        if (38 == variableId) {
            setVideoViewModel((com.dortedex.acs.video.VideoViewModel) variable);
        }
        else {
            // For any other id, false tells the caller that this layout has no variable with that
            // id; the model is left untouched.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoViewModel(@Nullable com.dortedex.acs.video.VideoViewModel VideoViewModel) {
        // Bit 3 (0x8) is in all three read masks, so a new model, or null, makes the next pass
        // re-read and re-register all three flags.
        this.mVideoViewModel = VideoViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local id is the index passed to updateRegistration: 0 is noVideoViewVisible, 1 is
        // spinnerProgressVisible and 2 is placeholderViewVisible; any other index is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeVideoViewModelNoVideoViewVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVideoViewModelSpinnerProgressVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeVideoViewModelPlaceholderViewVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoViewModelNoVideoViewVisible(androidx.databinding.ObservableBoolean VideoViewModelNoVideoViewVisible, int fieldId) {
        switch (fieldId) {
            // Only a whole-object change (BR._all) marks the binding dirty, and returning true
            // reports that a rebind is needed; any other fieldId returns false.
            case com.dortedex.acs.BR._all: {
                synchronized(this) {
                        // Bit 0 is caught only by mask 0x19, so only noVideoView is refreshed.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVideoViewModelSpinnerProgressVisible(androidx.databinding.ObservableBoolean VideoViewModelSpinnerProgressVisible, int fieldId) {
        switch (fieldId) {
            case com.dortedex.acs.BR._all: {
                synchronized(this) {
                        // Bit 1 is caught only by mask 0x1a, so only videoProgressWheel is
                        // refreshed.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeVideoViewModelPlaceholderViewVisible(androidx.databinding.ObservableBoolean VideoViewModelPlaceholderViewVisible, int fieldId) {
        switch (fieldId) {
            case com.dortedex.acs.BR._all: {
                synchronized(this) {
                        // Bit 2 is caught by mask 0x1c, which refreshes both views that depend on
                        // the placeholder flag.
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock. A change that arrives during this pass
        // therefore sets fresh bits and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean videoViewModelNoVideoViewVisible = null;
        boolean videoViewModelNoVideoViewVisibleGetVideoViewModel = false;
        int videoViewModelNoVideoViewVisibleGetVideoViewModelViewVISIBLEViewGONE = 0;
        com.dortedex.acs.video.VideoViewModel videoViewModel = mVideoViewModel;
        androidx.databinding.ObservableBoolean videoViewModelSpinnerProgressVisible = null;
        boolean videoViewModelSpinnerProgressVisibleGetVideoViewModel = false;
        int videoViewModelSpinnerProgressVisibleGetVideoViewModelViewVISIBLEViewGONE = 0;
        int videoViewModelPlaceholderViewVisibleGetVideoViewModelViewGONEViewVISIBLE = 0;
        int videoViewModelPlaceholderViewVisibleGetVideoViewModelViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean videoViewModelPlaceholderViewVisible = null;
        boolean videoViewModelPlaceholderViewVisibleGetVideoViewModel = false;

        // 0x1f is bits 0 to 4, so nothing is read unless at least one input may have changed.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 combines bit 0 (flag changed), bit 3 (model replaced) and bit 4 (invalidate
            // all); for example, after setVideoViewModel, 0x8 & 0x19 = 0x8.
            if ((dirtyFlags & 0x19L) != 0) {

                    // With a null model the observable stays null and its value stays false, so
                    // the view ends up GONE.
                    if (videoViewModel != null) {
                        // read videoViewModel.noVideoViewVisible
                        videoViewModelNoVideoViewVisible = videoViewModel.getNoVideoViewVisible();
                    }
                    // Re-registering index 0 points the change listener at the current observable,
                    // or drops it when that is null, so later flips reach onFieldChange case 0.
                    updateRegistration(0, videoViewModelNoVideoViewVisible);


                    if (videoViewModelNoVideoViewVisible != null) {
                        // read videoViewModel.noVideoViewVisible.get()
                        videoViewModelNoVideoViewVisibleGetVideoViewModel = videoViewModelNoVideoViewVisible.get();
                    }
                if((dirtyFlags & 0x19L) != 0) {
                    if(videoViewModelNoVideoViewVisibleGetVideoViewModel) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read videoViewModel.noVideoViewVisible.get() ? View.VISIBLE : View.GONE
                    videoViewModelNoVideoViewVisibleGetVideoViewModelViewVISIBLEViewGONE = ((videoViewModelNoVideoViewVisibleGetVideoViewModel) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x1a is bits 1, 3 and 4, which select the spinner flag.
            if ((dirtyFlags & 0x1aL) != 0) {


                    if (videoViewModel != null) {
                        // read videoViewModel.spinnerProgressVisible
                        videoViewModelSpinnerProgressVisible = videoViewModel.getSpinnerProgressVisible();
                    }
                    updateRegistration(1, videoViewModelSpinnerProgressVisible);


                    if (videoViewModelSpinnerProgressVisible != null) {
                        // read videoViewModel.spinnerProgressVisible.get()
                        videoViewModelSpinnerProgressVisibleGetVideoViewModel = videoViewModelSpinnerProgressVisible.get();
                    }
                if((dirtyFlags & 0x1aL) != 0) {
                    if(videoViewModelSpinnerProgressVisibleGetVideoViewModel) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read videoViewModel.spinnerProgressVisible.get() ? View.VISIBLE : View.GONE
                    videoViewModelSpinnerProgressVisibleGetVideoViewModelViewVISIBLEViewGONE = ((videoViewModelSpinnerProgressVisibleGetVideoViewModel) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x1c is bits 2, 3 and 4, which select the placeholder flag.
            if ((dirtyFlags & 0x1cL) != 0) {


                    if (videoViewModel != null) {
                        // read videoViewModel.placeholderViewVisible
                        videoViewModelPlaceholderViewVisible = videoViewModel.getPlaceholderViewVisible();
                    }
                    updateRegistration(2, videoViewModelPlaceholderViewVisible);


                    if (videoViewModelPlaceholderViewVisible != null) {
                        // read videoViewModel.placeholderViewVisible.get()
                        videoViewModelPlaceholderViewVisibleGetVideoViewModel = videoViewModelPlaceholderViewVisible.get();
                    }
                // The one placeholder value yields two opposite results: if it is true,
                // mboundView2 becomes VISIBLE and videoSnapshot GONE; if it is false, the reverse.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(videoViewModelPlaceholderViewVisibleGetVideoViewModel) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // read videoViewModel.placeholderViewVisible.get() ? View.VISIBLE : View.GONE
                videoViewModelPlaceholderViewVisibleGetVideoViewModelViewVISIBLEViewGONE = ((videoViewModelPlaceholderViewVisibleGetVideoViewModel) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                    if((dirtyFlags & 0x1cL) != 0) {
                    if(!videoViewModelPlaceholderViewVisibleGetVideoViewModel) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                // read !videoViewModel.placeholderViewVisible.get() ? View.VISIBLE : View.GONE
                videoViewModelPlaceholderViewVisibleGetVideoViewModelViewGONEViewVISIBLE = ((videoViewModelPlaceholderViewVisibleGetVideoViewModel) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // View writes follow all the reads and reuse the same masks. For example, if only 0x2 was
        // set, only videoProgressWheel's visibility is written.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.mboundView2.setVisibility(videoViewModelPlaceholderViewVisibleGetVideoViewModelViewVISIBLEViewGONE);
            this.videoSnapshot.setVisibility(videoViewModelPlaceholderViewVisibleGetVideoViewModelViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.noVideoView.setVisibility(videoViewModelNoVideoViewVisibleGetVideoViewModelViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.videoProgressWheel.setVisibility(videoViewModelSpinnerProgressVisibleGetVideoViewModelViewVISIBLEViewGONE);
        }
    }
    // dirty flag: bits 0-2 observable fields, bit 3 view model, bit 4 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
