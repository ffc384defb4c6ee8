/*
 * Binds the switch-system fragment layout to its view model. The constructor pulls seven views out
 * of the inflated tree, clears their tags, hooks the button click and forces a first full bind.
 * Setting the switch-system model, or a change to its observed title LiveData, sets a dirty bit
 * and schedules a rebind. executeBindings takes and clears those bits under the lock, moves the
 * LiveData observer to the current title and writes its value into the title view. The main view
 * model is only stored; setting it schedules nothing.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentSwitchSystemBindingImpl extends FragmentSwitchSystemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentSwitchSystemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: 0 is the root, 1 backgroundAnimation, 2 bottomBorder, 3 mySystems, 4 selectSystemTitle, 5 switchSystemList, 6 topBorder.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentSwitchSystemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable slot; slot 0 holds the title LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 1
            , (com.airbnb.lottie.LottieAnimationView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags the layout carried for mapBindings leaves the views with no binding
        // tags of their own.
        this.mboundView0.setTag(null);
        this.backgroundAnimation.setTag(null);
        this.bottomBorder.setTag(null);
        this.mySystems.setTag(null);
        this.selectSystemTitle.setTag(null);
        this.switchSystemList.setTag(null);
        this.topBorder.setTag(null);
        // Records this binding on the root view so later bind calls on that view can find it.
        setRootTag(root);
        // The listener is hooked before the first bind and reads the model field at click time, so
        // a model set later is still used.
        wire();
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the initial -1, so a fresh binding always reports
            // pending work.
            return mDirtyFlags != 0;
        }
    }
    // 0x1: switchSystemFragmentViewModel.systemsTitleText, 0x2: the view model, 0x4: everything
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment: any partial bits are replaced by the single "everything" bit,
            // which executeBindings treats like any other bit.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dortedex.acs.BR.switchSystemFragmentViewModel == variableId) {
            setSwitchSystemFragmentViewModel((com.dortedex.acs.navigation.switcher.SwitchSystemViewModel) variable);
        } else if (com.dortedex.acs.BR.mainViewModel == variableId) {
            setMainViewModel((com.dortedex.acs.MainActivityViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setSwitchSystemFragmentViewModel(@Nullable com.dortedex.acs.navigation.switcher.SwitchSystemViewModel SwitchSystemFragmentViewModel) {
        this.mSwitchSystemFragmentViewModel = SwitchSystemFragmentViewModel;
        synchronized(this) {
            // OR keeps bits already pending, so a title change and a model change in the same
            // frame are both honoured.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.switchSystemFragmentViewModel);
        super.requestRebind();
    }

    public void setMainViewModel(@Nullable com.dortedex.acs.MainActivityViewModel MainViewModel) {
        // The layout reads nothing from the main model; it is kept for the getter.
        this.mMainViewModel = MainViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only a whole-object change on slot 0 marks the title dirty; returning false for anything
        // else tells the framework no rebind is needed.
        if (localFieldId == 0 && fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private void wire() {
        this.mySystems.setOnClickListener(v -> {
            // Clicks before a model is set are silently ignored.
            if (mSwitchSystemFragmentViewModel != null) mSwitchSystemFragmentViewModel.navigateToManageSystems();
        });
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Reading and clearing in one locked block means a change that arrives during binding
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x7 covers all three bits, so a lone model change (0x2) still rebinds.
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        com.dortedex.acs.navigation.switcher.SwitchSystemViewModel viewModel = mSwitchSystemFragmentViewModel;
        androidx.lifecycle.MutableLiveData<android.text.SpannableString> titleText = viewModel != null ? viewModel.getSystemsTitleText() : null;
        // With a null model this unregisters slot 0, and the title view is then cleared to null
        // text.
        updateLiveDataRegistration(0, titleText);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.selectSystemTitle, titleText != null ? titleText.getValue() : null);
    }
}
