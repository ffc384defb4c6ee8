/*
 * Binds an ActionButtonViewModel to a LinearLayout that holds a Button and a SwitchCompat. Four
 * MutableLiveData values drive the views: enabled state, label, which of the two controls is
 * shown, and the switch's checked state. Setting the view model, a LiveData change or
 * invalidateAll each set a bit in mDirtyFlags and lead to a rebind. executeBindings then takes a
 * snapshot of the flags and clears them, re-reads and re-observes only the dirty values, and
 * writes them into the views. Clicks on either control reach _internalCallbackOnClick through two
 * OnClickListener objects, and both call triggerActionButton.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActionbuttonViewBindingImpl extends ActionbuttonViewBinding implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because no view is looked up by id; each view is taken from the bindings array by index
     * instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * This Button is visible only when actionButtonIsToggleButton is false or null.
     */
    @NonNull
    private final android.widget.Button mboundView1;
    /**
     * This SwitchCompat is visible only when actionButtonIsToggleButton is true.
     */
    @NonNull
    private final androidx.appcompat.widget.SwitchCompat mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback12;
    /**
     * Carries source id 2, so switch clicks are told apart from button clicks (id 1) in
     * _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback13;

    public ActionbuttonViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of bound views: index 0 is the root layout, 1 the Button and 2 the
        // SwitchCompat, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActionbuttonViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed LiveData slots, ids 0 to 3, used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 4
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, so the view keeps no binding
        // marker.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.SwitchCompat) bindings[2];
        this.mboundView2.setTag(null);
        // Links the root view to this binding so later bind lookups on the same view can find it.
        setRootTag(root);
        // listeners
        mCallback12 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        mCallback13 = new com.dortedex.acs.generated.callback.OnClickListener(this, 2);
        // Schedules the first full bind, which attaches the click listeners and reads every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the all-ones initial value with flag 5
                // alone. 0x20 is part of every mask in executeBindings (0x31, 0x32, 0x34, 0x38),
                // so one full pass re-reads all four values and attaches the listeners.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set dirty bit means a pass is still due. This layout has no included bindings to
            // check as well.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the view-model variable, and notifyPropertyChanged uses the same id. Any other
        // id is rejected with false and no state changes.
        if (2 == variableId) {
            setActionButtonViewModel((com.dortedex.acs.actionbutton.ActionButtonViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActionButtonViewModel(@Nullable com.dortedex.acs.actionbutton.ActionButtonViewModel ActionButtonViewModel) {
        this.mActionButtonViewModel = ActionButtonViewModel;
        synchronized(this) {
            // Flag 4 (0x10) is part of all four value masks. A new or null view model therefore
            // makes executeBindings re-read and re-observe every LiveData from it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot index given to updateLiveDataRegistration. It returns true only
        // when it set a dirty bit, and false for any unknown slot.
        switch (localFieldId) {
            case 0 :
                return onChangeActionButtonViewModelActionButtonIsEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeActionButtonViewModelActionButtonLabel((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeActionButtonViewModelActionButtonIsToggleButton((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeActionButtonViewModelActionButtonIsToggled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeActionButtonViewModelActionButtonIsEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ActionButtonViewModelActionButtonIsEnabled, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 marks the value dirty; any other fieldId leaves the flags unchanged
            // and returns false.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeActionButtonViewModelActionButtonLabel(androidx.lifecycle.MutableLiveData<java.lang.String> ActionButtonViewModelActionButtonLabel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeActionButtonViewModelActionButtonIsToggleButton(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ActionButtonViewModelActionButtonIsToggleButton, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeActionButtonViewModelActionButtonIsToggled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ActionButtonViewModelActionButtonIsToggled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a change that arrives during
        // this pass sets fresh bits for a later pass and is not wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.actionbutton.ActionButtonViewModel actionButtonViewModel = mActionButtonViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> actionButtonViewModelActionButtonIsEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> actionButtonViewModelActionButtonLabel = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> actionButtonViewModelActionButtonIsToggleButton = null;
        int actionButtonViewModelActionButtonIsToggleButtonViewGONEViewVISIBLE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> actionButtonViewModelActionButtonIsToggled = null;
        java.lang.Boolean actionButtonViewModelActionButtonIsEnabledGetValue = null;
        java.lang.String actionButtonViewModelActionButtonLabelGetValue = null;
        int actionButtonViewModelActionButtonIsToggleButtonViewVISIBLEViewGONE = 0;
        java.lang.Boolean actionButtonViewModelActionButtonIsToggledGetValue = null;
        java.lang.Boolean actionButtonViewModelActionButtonIsToggleButtonGetValue = null;
        boolean actionButtonViewModelActionButtonIsToggledGetValueUnboxActionButtonViewModelActionButtonIsToggled = false;
        boolean actionButtonViewModelActionButtonIsToggleButtonGetValueUnboxActionButtonViewModelActionButtonIsToggleButton = false;
        boolean actionButtonViewModelActionButtonIsEnabledGetValueUnboxActionButtonViewModelActionButtonIsEnabled = false;

        // 0x3f covers flags 0 to 5, so when no bit is set, no value is read.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the enabled bit 0x1 plus the view-model bit 0x10 and the full-bind bit 0x20.
            // For example, after setActionButtonViewModel the flags are 0x10, and 0x10 & 0x31 =
            // 0x10, so this block runs.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (actionButtonViewModel != null) {
                        // read actionButtonViewModel.actionButtonIsEnabled
                        actionButtonViewModelActionButtonIsEnabled = actionButtonViewModel.getActionButtonIsEnabled();
                    }
                    // Points observer slot 0 at the LiveData of the current view model, or at null
                    // when none is set, so changes from a replaced view model no longer mark this
                    // binding dirty.
                    updateLiveDataRegistration(0, actionButtonViewModelActionButtonIsEnabled);


                    if (actionButtonViewModelActionButtonIsEnabled != null) {
                        // read actionButtonViewModel.actionButtonIsEnabled.getValue()
                        actionButtonViewModelActionButtonIsEnabledGetValue = actionButtonViewModelActionButtonIsEnabled.getValue();
                    }
                    // safeUnbox turns a null Boolean into false, so having no view model or no
                    // value disables both controls.
                    actionButtonViewModelActionButtonIsEnabledGetValueUnboxActionButtonViewModelActionButtonIsEnabled = androidx.databinding.ViewDataBinding.safeUnbox(actionButtonViewModelActionButtonIsEnabledGetValue);
            }
            if ((dirtyFlags & 0x32L) != 0) {
                    if (actionButtonViewModel != null) {
                        // read actionButtonViewModel.actionButtonLabel
                        actionButtonViewModelActionButtonLabel = actionButtonViewModel.getActionButtonLabel();
                    }
                    updateLiveDataRegistration(1, actionButtonViewModelActionButtonLabel);


                    if (actionButtonViewModelActionButtonLabel != null) {
                        // read actionButtonViewModel.actionButtonLabel.getValue()
                        actionButtonViewModelActionButtonLabelGetValue = actionButtonViewModelActionButtonLabel.getValue();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    if (actionButtonViewModel != null) {
                        // read actionButtonViewModel.actionButtonIsToggleButton
                        actionButtonViewModelActionButtonIsToggleButton = actionButtonViewModel.getActionButtonIsToggleButton();
                    }
                    updateLiveDataRegistration(2, actionButtonViewModelActionButtonIsToggleButton);


                    if (actionButtonViewModelActionButtonIsToggleButton != null) {
                        // read actionButtonViewModel.actionButtonIsToggleButton.getValue()
                        actionButtonViewModelActionButtonIsToggleButtonGetValue = actionButtonViewModelActionButtonIsToggleButton.getValue();
                    }
                    // A null value unboxes to false. True hides the Button and shows the switch;
                    // false does the reverse, so exactly one control is visible.
                    actionButtonViewModelActionButtonIsToggleButtonGetValueUnboxActionButtonViewModelActionButtonIsToggleButton = androidx.databinding.ViewDataBinding.safeUnbox(actionButtonViewModelActionButtonIsToggleButtonGetValue);
                if((dirtyFlags & 0x34L) != 0) {
                    if(actionButtonViewModelActionButtonIsToggleButtonGetValueUnboxActionButtonViewModelActionButtonIsToggleButton) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read actionButtonViewModel.actionButtonIsToggleButton.getValue() ? View.GONE : View.VISIBLE
                    actionButtonViewModelActionButtonIsToggleButtonViewGONEViewVISIBLE = ((actionButtonViewModelActionButtonIsToggleButtonGetValueUnboxActionButtonViewModelActionButtonIsToggleButton) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read actionButtonViewModel.actionButtonIsToggleButton.getValue() ? View.VISIBLE : View.GONE
                    actionButtonViewModelActionButtonIsToggleButtonViewVISIBLEViewGONE = ((actionButtonViewModelActionButtonIsToggleButtonGetValueUnboxActionButtonViewModelActionButtonIsToggleButton) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x38 is the toggled bit 0x8 plus 0x10 and 0x20.
            if ((dirtyFlags & 0x38L) != 0) {
                    if (actionButtonViewModel != null) {
                        // read actionButtonViewModel.actionButtonIsToggled
                        actionButtonViewModelActionButtonIsToggled = actionButtonViewModel.getActionButtonIsToggled();
                    }
                    updateLiveDataRegistration(3, actionButtonViewModelActionButtonIsToggled);


                    if (actionButtonViewModelActionButtonIsToggled != null) {
                        // read actionButtonViewModel.actionButtonIsToggled.getValue()
                        actionButtonViewModelActionButtonIsToggledGetValue = actionButtonViewModelActionButtonIsToggled.getValue();
                    }
                    // A null toggled value unboxes to false, so the switch is shown unchecked.
                    actionButtonViewModelActionButtonIsToggledGetValueUnboxActionButtonViewModelActionButtonIsToggled = androidx.databinding.ViewDataBinding.safeUnbox(actionButtonViewModelActionButtonIsToggledGetValue);
                if((dirtyFlags & 0x38L) != 0) {
                    if(actionButtonViewModelActionButtonIsToggledGetValueUnboxActionButtonViewModelActionButtonIsToggled) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x31L) != 0) {

            // Both controls share one enabled state, whichever of them is visible.
            this.mboundView1.setEnabled(actionButtonViewModelActionButtonIsEnabledGetValueUnboxActionButtonViewModelActionButtonIsEnabled);
            this.mboundView2.setEnabled(actionButtonViewModelActionButtonIsEnabledGetValueUnboxActionButtonViewModelActionButtonIsEnabled);
        }
        // Flag 5 is set only by invalidateAll, so the listeners are attached on full binds and not
        // on every value change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView1.setOnClickListener(mCallback12);
            this.mboundView2.setOnClickListener(mCallback13);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // Both controls get the same label text, and a null label is passed through to the
            // adapter unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, actionButtonViewModelActionButtonLabelGetValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, actionButtonViewModelActionButtonLabelGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.mboundView1.setVisibility(actionButtonViewModelActionButtonIsToggleButtonViewGONEViewVISIBLE);
            this.mboundView2.setVisibility(actionButtonViewModelActionButtonIsToggleButtonViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // Only the switch gets a checked state; the Button has none.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView2, actionButtonViewModelActionButtonIsToggledGetValueUnboxActionButtonViewModelActionButtonIsToggled);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Id 1 is the Button and id 2 the switch, as set in the constructor. Both lead to the same
        // triggerActionButton call, and any other id does nothing.
        switch(sourceId) {
        case 1: {
            // Listener - ActionButtonViewModel ()
            com.dortedex.acs.actionbutton.ActionButtonViewModel actionButtonViewModel = mActionButtonViewModel;
            // localize variables for thread safety
            // actionButtonViewModel != null
            boolean actionButtonViewModelJavaLangObjectNull = false;



            actionButtonViewModelJavaLangObjectNull = (actionButtonViewModel) != (null);
            // With no view model set, a click is ignored.
            if (actionButtonViewModelJavaLangObjectNull) {


                actionButtonViewModel.triggerActionButton();
            }
            break;
        }
        case 2: {
            // Listener - ActionButtonViewModel ()
            com.dortedex.acs.actionbutton.ActionButtonViewModel actionButtonViewModel = mActionButtonViewModel;
            // localize variables for thread safety
            // actionButtonViewModel != null
            boolean actionButtonViewModelJavaLangObjectNull = false;



            actionButtonViewModelJavaLangObjectNull = (actionButtonViewModel) != (null);
            if (actionButtonViewModelJavaLangObjectNull) {


                actionButtonViewModel.triggerActionButton();
            }
            break;
        }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): actionButtonViewModel.actionButtonIsEnabled
        flag 1 (0x2L): actionButtonViewModel.actionButtonLabel
        flag 2 (0x4L): actionButtonViewModel.actionButtonIsToggleButton
        flag 3 (0x8L): actionButtonViewModel.actionButtonIsToggled
        flag 4 (0x10L): actionButtonViewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
