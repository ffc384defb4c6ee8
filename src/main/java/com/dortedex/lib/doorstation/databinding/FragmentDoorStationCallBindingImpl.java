/*
 * Keeps the door station call screen in step with a DoorStationCallViewModel. It fills in the
 * caller name, status text and warning panel, chooses the action-toggle and unlock-door icons, and
 * wires the accept, dismiss and toggle buttons to the view model. Changes are tracked as bits in
 * mDirtyFlags. setCallViewModel and property callbacks set the bits and ask for a rebind.
 * executeBindings then takes and clears the bits under the lock, reads only the affected view
 * model values, and writes only the affected views. The view model is observed as local field 0
 * and its isDoorLocked ObservableBoolean as local field 1, so changes to either one trigger a
 * rebind.
 */
package com.dortedex.lib.doorstation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.lib.doorstation.BR;
import com.dortedex.lib.doorstation.R;

public class FragmentDoorStationCallBindingImpl extends FragmentDoorStationCallBinding  {

    /**
     * The layout has no included layouts to bind.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id rather than by binding tag, mapped to slots 10 to 13 of the
     * bindings array. They are handed to the superclass, and executeBindings never writes to them.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.door_station_texture_view, 10);
        sViewsWithIds.put(R.id.door_station_top_bar, 11);
        sViewsWithIds.put(R.id.door_station_action_buttons_container, 12);
        sViewsWithIds.put(R.id.door_station_call_buttons, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Warning container whose visibility follows isWarningVisible.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    /**
     * Shows warningTitle.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    /**
     * Shows warningText.
     */
    @NonNull
    private final android.widget.TextView mboundView5;
    // variables
    private OnClickListenerImpl1 mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener;
    /**
     * Listener objects are created on first bind and then reused; each rebind only points them at
     * the current view model through setValue.
     */
    private OnClickListenerImpl mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener;

    /**
     * mapBindings fills a 14-slot array: slots 0 to 9 come from tagged views and slots 10 to 13
     * from sViewsWithIds.
     */
    public FragmentDoorStationCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentDoorStationCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 2 reserves the two observed local fields, the view model and its isDoorLocked
        // flag.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[8]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            );
        // mapBindings located these views through their binding tags; the tags are cleared once
        // the views are held in fields.
        this.btnDoorStationAcceptCall.setTag(null);
        this.btnDoorStationDismissCall.setTag(null);
        this.btnDoorStationShowActionButtons.setTag(null);
        this.btnDoorStationUnlockDoor.setTag(null);
        this.doorStationCallStatus.setTag(null);
        this.doorStationCallingName.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        // Links the root view to this binding so it can be looked up from the view.
        setRootTag(root);
        // Forces the first pass to bind every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is part of every mask checked in executeBindings, so this single bit makes
                // every read and write run. For example, 0x100 & 0x141 is non-zero.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit, including the full-invalidate bit, is still waiting for
            // executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the callViewModel variable is accepted; any other id returns false and leaves the
        // binding unchanged.
        boolean variableSet = true;
        if (BR.callViewModel == variableId) {
            setCallViewModel((com.dortedex.lib.doorstation.DoorStationCallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallViewModel(@Nullable com.dortedex.lib.doorstation.DoorStationCallViewModel CallViewModel) {
        // Moves the observer from the previous view model to this one as local field 0. The 0x1
        // bit then dirties every expression, because every mask includes it.
        updateRegistration(0, CallViewModel);
        this.mCallViewModel = CallViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding know the variable changed.
        notifyPropertyChanged(com.dortedex.lib.doorstation.BR.callViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the view model and field 1 is its isDoorLocked ObservableBoolean. Returning
        // true reports that a dirty bit was set and a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeCallViewModel((com.dortedex.lib.doorstation.DoorStationCallViewModel) object, fieldId);
            case 1 :
                return onChangeCallViewModelIsDoorLocked((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each bindable property to its own bit so only that property's views are refreshed.
     * Example: a statusText change sets 0x8, and in executeBindings only the 0x109 blocks run.
     * BR._all sets 0x1, which refreshes everything. An unrecognised property returns false, so no
     * rebind follows.
     */
    private boolean onChangeCallViewModel(com.dortedex.lib.doorstation.DoorStationCallViewModel CallViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.callerName) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.statusText) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.isWarningVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.warningTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.warningText) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.actionButtonsShown) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * An ObservableBoolean reports its changes as BR._all, so that is the only id handled here.
     */
    private boolean onChangeCallViewModelIsDoorLocked(androidx.databinding.ObservableBoolean CallViewModelIsDoorLocked, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared in one locked step. A change that arrives during
            // binding sets fresh bits and is handled in the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once, and every access below is null-guarded. A null model leaves
        // the defaults: null texts, a hidden warning, a disabled and unclickable unlock button,
        // the show-buttons icon, and no click listeners.
        com.dortedex.lib.doorstation.DoorStationCallViewModel callViewModel = mCallViewModel;
        java.lang.String callViewModelWarningText = null;
        android.graphics.drawable.Drawable callViewModelIsActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons = null;
        int callViewModelIsWarningVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        OnClickListenerImpl callViewModelOnToggleActionButtonsVisibilityBtnDoorStationShowActionButtonsAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = null;
        android.graphics.drawable.Drawable callViewModelIsDoorLockedGetBtnDoorStationUnlockDoorAndroidContentContextDrawableIcDisabledIcUnlockDoorDisabledIcUnlockDoor = null;
        java.lang.String callViewModelWarningTitle = null;
        OnClickListenerImpl1 callViewModelOnDismissCallBtnDoorStationDismissCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableBoolean callViewModelIsDoorLocked = null;
        java.lang.String callViewModelCallerName = null;
        OnClickListenerImpl2 callViewModelOnAcceptCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = null;
        boolean androidDatabindingDbType1Get = false;
        java.lang.String callViewModelStatusText = null;
        boolean callViewModelIsWarningVisible = false;
        boolean callViewModelIsActionButtonsShown = false;

        // 0x1ff covers input flags 0 to 8; if none is set, nothing is recomputed and nothing is
        // written.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x141 means the model changed, warningText changed, or everything was invalidated.
            if ((dirtyFlags & 0x141L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.warningText
                        callViewModelWarningText = callViewModel.getWarningText();
                    }
            }
            // 0x121 covers warningTitle.
            if ((dirtyFlags & 0x121L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.warningTitle
                        callViewModelWarningTitle = callViewModel.getWarningTitle();
                    }
            }
            // The listeners depend only on which model is bound, not on its properties, so they
            // are refreshed only on a model swap or a full invalidate.
            if ((dirtyFlags & 0x101L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel::onToggleActionButtonsVisibilityClicked
                        callViewModelOnToggleActionButtonsVisibilityBtnDoorStationShowActionButtonsAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = (((mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCallViewModelOnToggleActionButtonsVisibilityClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                        // read callViewModel::onDismissCallClicked
                        callViewModelOnDismissCallBtnDoorStationDismissCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = (((mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                        // read callViewModel::onAcceptCallClicked
                        callViewModelOnAcceptCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener = (((mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                    }
            }
            // 0x111 covers isWarningVisible.
            if ((dirtyFlags & 0x111L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.isWarningVisible
                        callViewModelIsWarningVisible = callViewModel.getIsWarningVisible();
                    }
                // On the local copy, 0x400 or 0x200 records which branch of the visibility choice
                // was taken.
                if((dirtyFlags & 0x111L) != 0) {
                    if(callViewModelIsWarningVisible) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read callViewModel.isWarningVisible ? View.VISIBLE : View.GONE
                    callViewModelIsWarningVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = ((callViewModelIsWarningVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x105 covers callerName.
            if ((dirtyFlags & 0x105L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.callerName
                        callViewModelCallerName = callViewModel.getCallerName();
                    }
            }
            // 0x109 covers statusText.
            if ((dirtyFlags & 0x109L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.statusText
                        callViewModelStatusText = callViewModel.getStatusText();
                    }
            }
            // 0x181 covers actionButtonsShown.
            if ((dirtyFlags & 0x181L) != 0) {
                    if (callViewModel != null) {
                        // read callViewModel.actionButtonsShown
                        callViewModelIsActionButtonsShown = callViewModel.isActionButtonsShown();
                    }
                // On the local copy, 0x4000 or 0x2000 records which icon branch was taken.
                if((dirtyFlags & 0x181L) != 0) {
                    if(callViewModelIsActionButtonsShown) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read callViewModel.actionButtonsShown ? @drawable/ic_hide_action_buttons : @drawable/ic_show_action_buttons
                    callViewModelIsActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons = ((callViewModelIsActionButtonsShown) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_hide_action_buttons)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationShowActionButtons.getContext(), R.drawable.ic_show_action_buttons)));
            }
            // 0x103 is included in 0x1, so a model swap also re-reads isDoorLocked.
            if ((dirtyFlags & 0x103L) != 0) {

                        if (callViewModel != null) {
                            // read callViewModel.isDoorLocked
                            callViewModelIsDoorLocked = callViewModel.isDoorLocked;
                        }
                        // Moves the field-1 observer onto the current ObservableBoolean, or drops
                        // it when that is null, so a replaced flag or model is watched instead of
                        // the old one.
                        updateRegistration(1, callViewModelIsDoorLocked);


                        // A missing flag reads as false, which selects the disabled icon.
                        if (callViewModelIsDoorLocked != null) {
                            // read callViewModel.isDoorLocked.get()
                            androidDatabindingDbType1Get = callViewModelIsDoorLocked.get();
                        }
                    // On the local copy, 0x1000 or 0x800 records which icon branch was taken.
                    if((dirtyFlags & 0x103L) != 0) {
                        if(androidDatabindingDbType1Get) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }


                    // read androidDatabindingDbType1Get ? @drawable/ic_unlock_door : @drawable/ic_unlock_door_disabled
                    callViewModelIsDoorLockedGetBtnDoorStationUnlockDoorAndroidContentContextDrawableIcDisabledIcUnlockDoorDisabledIcUnlockDoor = ((androidDatabindingDbType1Get) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), R.drawable.ic_unlock_door_disabled)));
            }
        }
        // Each write uses the same mask as its matching read above, so a view is touched only when
        // its value was recomputed.
        if ((dirtyFlags & 0x101L) != 0) {

            this.btnDoorStationAcceptCall.setOnClickListener(callViewModelOnAcceptCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener);
            this.btnDoorStationDismissCall.setOnClickListener(callViewModelOnDismissCallBtnDoorStationDismissCallAndroidViewViewOnClickListenerAndroidViewViewOnClickListener);
            this.btnDoorStationShowActionButtons.setOnClickListener(callViewModelOnToggleActionButtonsVisibilityBtnDoorStationShowActionButtonsAndroidViewViewOnClickListenerAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.btnDoorStationShowActionButtons, callViewModelIsActionButtonsShownBtnDoorStationShowActionButtonsAndroidDrawableIcHideActionButtonsBtnDoorStationShowActionButtonsAndroidDrawableIcShowActionButtons);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            // When the flag is true, the button shows ic_unlock_door and accepts clicks. When
            // false, it shows ic_unlock_door_disabled and ignores them.
            this.btnDoorStationUnlockDoor.setClickable(androidDatabindingDbType1Get);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.btnDoorStationUnlockDoor, callViewModelIsDoorLockedGetBtnDoorStationUnlockDoorAndroidContentContextDrawableIcDisabledIcUnlockDoorDisabledIcUnlockDoor);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallStatus, callViewModelStatusText);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallingName, callViewModelCallerName);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            // isWarningVisible true shows the panel; false removes it from layout with GONE.
            this.mboundView3.setVisibility(callViewModelIsWarningVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, callViewModelWarningTitle);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, callViewModelWarningText);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * View model that clicks are forwarded to; assigned on each rebind.
         */
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            // For a null model this returns null, so setOnClickListener receives null and the
            // button loses its listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Sends the click to onToggleActionButtonsVisibilityClicked. There is no null check
            // here, because the listener is only attached after setValue received a non-null
            // model.
            this.value.onToggleActionButtonsVisibilityClicked(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but forwards clicks to onDismissCallClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDismissCallClicked(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but forwards clicks to onAcceptCallClicked.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.lib.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.lib.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAcceptCallClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): callViewModel
        flag 1 (0x2L): callViewModel.isDoorLocked
        flag 2 (0x4L): callViewModel.callerName
        flag 3 (0x8L): callViewModel.statusText
        flag 4 (0x10L): callViewModel.isWarningVisible
        flag 5 (0x20L): callViewModel.warningTitle
        flag 6 (0x40L): callViewModel.warningText
        flag 7 (0x80L): callViewModel.actionButtonsShown
        flag 8 (0x100L): null
        flag 9 (0x200L): callViewModel.isWarningVisible ? View.VISIBLE : View.GONE
        flag 10 (0x400L): callViewModel.isWarningVisible ? View.VISIBLE : View.GONE
        flag 11 (0x800L): callViewModel.isDoorLocked ? @drawable/ic_unlock_door : @drawable/ic_unlock_door_disabled
        flag 12 (0x1000L): callViewModel.isDoorLocked ? @drawable/ic_unlock_door : @drawable/ic_unlock_door_disabled
        flag 13 (0x2000L): callViewModel.actionButtonsShown ? @drawable/ic_hide_action_buttons : @drawable/ic_show_action_buttons
        flag 14 (0x4000L): callViewModel.actionButtonsShown ? @drawable/ic_hide_action_buttons : @drawable/ic_show_action_buttons
    flag mapping end*/
}
