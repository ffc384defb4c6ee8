/*
 * Binds the help screen's two toolbar titles to the largeTitle LiveData of the help view model.
 * Setting that model sets a dirty bit and requests a rebind; a change in largeTitle, observed
 * through LiveData slot 0, does the same through onFieldChange. executeBindings then rereads the
 * model, re-registers the LiveData and writes the one title into both the expanded and the
 * collapsed TextView.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentHelpBindingImpl extends FragmentHelpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public FragmentHelpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: 0 is the root, 1 actionMenuView, 2 guidelineMenuItemVertical, 3 guidelineToolbar, 4 swipeView, 5 toolbarDelimiter, 6 toolbarTitleCollapsed, 7 toolbarTitleExpanded, 8 topToolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentHelpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, for the largeTitle LiveData; the nine views fill the slots in
        // the order listed above.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.ActionMenuView) bindings[1]
            , (android.view.View) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[8]
            );
        // Clears the binding tags on every mapped view; they were all found through tags, since
        // sViewsWithIds is null.
        this.actionMenuView.setTag(null);
        this.guidelineMenuItemVertical.setTag(null);
        this.guidelineToolbar.setTag(null);
        this.helpMotionLayout.setTag(null);
        this.swipeView.setTag(null);
        this.toolbarDelimiter.setTag(null);
        this.toolbarTitleCollapsed.setTag(null);
        this.toolbarTitleExpanded.setTag(null);
        this.topToolbar.setTag(null);
        setRootTag(root);
        wire();
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True before the first pass, because mDirtyFlags starts at -1 with all bits set.
            return mDirtyFlags != 0;
        }
    }
    // 0x1: helpFragmentViewModel.largeTitle, 0x2: helpFragmentViewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts helpFragmentViewModel and mainViewModel; any other id returns false, so the
        // caller knows it was not set.
        if (com.dortedex.acs.BR.helpFragmentViewModel == variableId) {
            setHelpFragmentViewModel((com.dortedex.acs.navigation.help.HelpFragmentViewModel) variable);
        } else if (com.dortedex.acs.BR.mainViewModel == variableId) {
            setMainViewModel((com.dortedex.acs.MainActivityViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setHelpFragmentViewModel(@Nullable com.dortedex.acs.navigation.help.HelpFragmentViewModel HelpFragmentViewModel) {
        this.mHelpFragmentViewModel = HelpFragmentViewModel;
        synchronized(this) {
            // Bit 0x2 falls inside the 0x7 check, so the next pass rereads largeTitle from the new
            // model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.helpFragmentViewModel);
        super.requestRebind();
    }

    public void setMainViewModel(@Nullable com.dortedex.acs.MainActivityViewModel MainViewModel) {
        // The layout reads nothing from the main model; it is kept for the getter.
        this.mMainViewModel = MainViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a BR._all change on slot 0 counts, which is the id LiveData changes arrive with.
        if (localFieldId == 0 && fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private void wire() {
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change during the pass sets fresh bits and
            // triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Any bit in 0x7 reruns the whole body; the bits are not split per view.
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        com.dortedex.acs.navigation.help.HelpFragmentViewModel viewModel = mHelpFragmentViewModel;
        // With a null model, largeTitle is null, and registering null drops the earlier LiveData
        // observer.
        androidx.lifecycle.MutableLiveData<android.text.SpannableString> largeTitle = viewModel != null ? viewModel.getLargeTitle() : null;
        // LiveData registration observes through the binding's lifecycle owner, so title updates
        // arrive only once one is set.
        updateLiveDataRegistration(0, largeTitle);
        android.text.SpannableString title = largeTitle != null ? largeTitle.getValue() : null;
        // Both titles get the same text; a null value leaves them empty.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitleExpanded, title);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolbarTitleCollapsed, title);
    }
}
