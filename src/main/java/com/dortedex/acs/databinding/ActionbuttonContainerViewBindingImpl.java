/*
 * Keeps the visibility of the container LinearLayout in step with the view model's
 * hasActionButtons LiveData. Setting the model, a change of that LiveData or invalidateAll sets a
 * bit in mDirtyFlags and asks for a rebind. executeBindings then takes and clears the flags under
 * the lock and, if any bit is set, rereads the LiveData, moves the observation slot to it and
 * shows or hides the container. The flags are read and written only inside blocks synchronized on
 * this binding.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Binds actionbutton_container_view: the container is shown once the view model has found action
 * buttons. Dirty bits: 0x1 hasActionButtons, 0x2 view model replaced, 0x4 invalidate all.
 */
public class ActionbuttonContainerViewBindingImpl extends ActionbuttonContainerViewBinding  {

    /**
     * No included layouts and no extra views with ids, so mapping fills only the one slot.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    public ActionbuttonContainerViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of view slots mapBindings returns; slot 0 is the container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ActionbuttonContainerViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the tag that mapping used to find the view, so the view is left without a binding
        // tag.
        this.actionButtonContainer.setTag(null);
        setRootTag(root);
        // Makes the first bind pass run even with no model set, which leaves the container hidden.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, but 0x4 still passes the 0x7 test in executeBindings,
                // so everything is reread.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is waiting for executeBindings to clear it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only this one variable id is handled; any other leaves the binding unchanged and returns
        // false.
        if (com.dortedex.acs.BR.actionButtonContainerViewModel == variableId) {
            setActionButtonContainerViewModel((com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActionButtonContainerViewModel(@Nullable com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel ActionButtonContainerViewModel) {
        // The field is written before the bit is set under the lock, so a bind pass that takes the
        // lock and sees the bit also sees the new model.
        this.mActionButtonContainerViewModel = ActionButtonContainerViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.actionButtonContainerViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the one filled by updateLiveDataRegistration in executeBindings; only a
        // whole-object change notice (BR._all) sets the bit, and returning true asks for a rebind.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means changes arriving during this pass
            // set fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.actionbutton.ActionButtonsContainerViewModel viewModel = mActionButtonContainerViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> hasActionButtons = null;
        // GONE is kept when the model, the LiveData or its value is null, or when the value is
        // false.
        int visibility = android.view.View.GONE;
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                // read actionButtonContainerViewModel.hasActionButtons
                hasActionButtons = viewModel.getHasActionButtons();
            }
            // Moves observation to the current LiveData, or drops it when null, so a replaced
            // model's old LiveData no longer drives this view.
            updateLiveDataRegistration(0, hasActionButtons);
            // safeUnbox turns a null Boolean into false. Example: a value of true gives VISIBLE;
            // null or false gives GONE.
            if (hasActionButtons != null && androidx.databinding.ViewDataBinding.safeUnbox(hasActionButtons.getValue())) {
                visibility = android.view.View.VISIBLE;
            }
            this.actionButtonContainer.setVisibility(visibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
