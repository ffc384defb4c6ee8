/*
 * Connects the local-notification system settings layout to a
 * LocalNotificationSystemSettingsViewModel. The constructor finds the views, creates three click
 * listeners and schedules a full bind. Four LiveData values of the view model are observed in
 * slots 0 to 3. A change to one lands in onFieldChange, which sets one bit in mDirtyFlags, and the
 * base class then calls executeBindings, which takes and clears the bits and pushes only the
 * affected values into the views. Setting the view model sets bit 0x10 and invalidateAll sets
 * 0x20, and either one makes every LiveData block run again, while clicks go through
 * _internalCallbackOnClick to view model methods.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

/**
 * Implements the Listener so the three callback objects created in the constructor can report
 * clicks back here with their source ids.
 */
public class FragmentLocalNotificationsSystemSettingsBindingImpl extends FragmentLocalNotificationsSystemSettingsBinding
        implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that carry an id but no binding expression; the connection settings title is
     * mapped to slot 8, which the constructor reads as bindings[8].
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.local_notification_system_connection_settings_title, 8);
    }
    /**
     * Created once in the constructor and reused on every full rebind, so a click always reaches
     * whichever view model is current at click time.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    /**
     * Bits: 0x1 hasSpecifiedNetworksShown, 0x2 associatedSsidTitle, 0x4
     * hasLocalNotificationEnabled, 0x8 connectionTypeSubtitle, 0x10 view model replaced, 0x20 full
     * invalidation. It starts at -1, but the constructor's invalidateAll overwrites it with 0x20
     * before any bind. Every later read and write is under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks the root view and collects 9 views into an array, indexed by tag or by the
     * sViewsWithIds table, and the private constructor consumes that array.
     */
    public FragmentLocalNotificationsSystemSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentLocalNotificationsSystemSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 passed to super is the number of LiveData observer slots, matching cases 0 to 3 in
        // onFieldChange and the slots used by updateLiveDataRegistration.
        super(bindingComponent, root, 4
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // Tags are needed only to locate views while the bindings array is built, so they are
        // cleared once the views are held in fields.
        this.addSsidButton.setTag(null);
        this.associatedSsidContainer.setTag(null);
        this.associatedSsidList.setTag(null);
        this.associatedSsidTitle.setTag(null);
        this.localNotificationSwitch.setTag(null);
        this.localNotificationSystemConnectionSettingContainer.setTag(null);
        this.localNotificationSystemConnectionSettingSubtitle.setTag(null);
        this.parentLayout.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        mCallback6 = new com.dortedex.acs.generated.callback.OnClickListener(this, 3);
        // These source ids must match the cases in _internalCallbackOnClick; swapping them would
        // route a click to the wrong view model method.
        mCallback4 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        mCallback5 = new com.dortedex.acs.generated.callback.OnClickListener(this, 2);
        // Schedules the first bind with only bit 0x20 set, which still runs every block in
        // executeBindings because every mask there includes 0x20.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
        boolean variableSet = true;
        if (22 == variableId) {
            setLocalNsSettingsViewModel((com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x10 is part of all four LiveData masks, so the next bind rereads each LiveData from the
     * new model and moves the observer slots onto it. With a null model the slots are registered
     * with null, the booleans become false, the texts null and both containers GONE.
     */
    public void setLocalNsSettingsViewModel(@Nullable com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel LocalNsSettingsViewModel) {
        this.mLocalNsSettingsViewModel = LocalNsSettingsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLocalNsSettingsViewModelHasSpecifiedNetworksShown((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeLocalNsSettingsViewModelAssociatedSsidTitle((androidx.lifecycle.MutableLiveData<android.text.SpannableString>) object, fieldId);
            case 2 :
                return onChangeLocalNsSettingsViewModelHasLocalNotificationEnabled((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeLocalNsSettingsViewModelConnectionTypeSubtitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 reports a change to the LiveData's value as a whole; it sets bit 0x1 and returns
     * true so a rebind follows, while any other field id is ignored.
     */
    private boolean onChangeLocalNsSettingsViewModelHasSpecifiedNetworksShown(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LocalNsSettingsViewModelHasSpecifiedNetworksShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for slot 1, setting bit 0x2 so that only the SSID title text is rebound.
     */
    private boolean onChangeLocalNsSettingsViewModelAssociatedSsidTitle(androidx.lifecycle.MutableLiveData<android.text.SpannableString> LocalNsSettingsViewModelAssociatedSsidTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, bit 0x4: this drives the switch's checked state, both of its colors and the
     * visibility of the connection container.
     */
    private boolean onChangeLocalNsSettingsViewModelHasLocalNotificationEnabled(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LocalNsSettingsViewModelHasLocalNotificationEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, bit 0x8: only the connection subtitle text is rebound.
     */
    private boolean onChangeLocalNsSettingsViewModelConnectionTypeSubtitle(androidx.lifecycle.MutableLiveData<java.lang.String> LocalNsSettingsViewModelConnectionTypeSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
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
        int localNsSettingsViewModelHasSpecifiedNetworksShownViewVISIBLEViewGONE = 0;
        int localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonDisabledLocalNotificationSwitchAndroidColorColorAppSecondaryText = 0;
        android.text.SpannableString localNsSettingsViewModelAssociatedSsidTitleGetValue = null;
        java.lang.String localNsSettingsViewModelConnectionTypeSubtitleGetValue = null;
        boolean localNsSettingsViewModelHasSpecifiedNetworksShownGetValue = false;
        com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel localNsSettingsViewModel = mLocalNsSettingsViewModel;
        int localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonEnabledLocalNotificationSwitchAndroidColorColorAxisWhite = 0;
        int localNsSettingsViewModelHasLocalNotificationEnabledViewVISIBLEViewGONE = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> localNsSettingsViewModelHasSpecifiedNetworksShown = null;
        androidx.lifecycle.MutableLiveData<android.text.SpannableString> localNsSettingsViewModelAssociatedSsidTitle = null;
        boolean localNsSettingsViewModelHasLocalNotificationEnabledGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> localNsSettingsViewModelHasLocalNotificationEnabled = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> localNsSettingsViewModelConnectionTypeSubtitle = null;

        // 0x3f is the union of all six bits; if none of them is set, no value is read.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (localNsSettingsViewModel != null) {
                        // read localNsSettingsViewModel.hasSpecifiedNetworksShown
                        localNsSettingsViewModelHasSpecifiedNetworksShown = localNsSettingsViewModel.getHasSpecifiedNetworksShown();
                    }
                    // Re-registers slot 0 on the LiveData just read, so replacing the view model
                    // also moves the observer; safeUnbox below turns a null LiveData or a null
                    // value into false, which hides both SSID views.
                    updateLiveDataRegistration(0, localNsSettingsViewModelHasSpecifiedNetworksShown);


                    // read localNsSettingsViewModel.hasSpecifiedNetworksShown.getValue()
                    localNsSettingsViewModelHasSpecifiedNetworksShownGetValue = androidx.databinding.ViewDataBinding.safeUnbox(localNsSettingsViewModelHasSpecifiedNetworksShown != null ? localNsSettingsViewModelHasSpecifiedNetworksShown.getValue() : null);
                if((dirtyFlags & 0x31L) != 0) {
                    if(localNsSettingsViewModelHasSpecifiedNetworksShownGetValue) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read localNsSettingsViewModel.hasSpecifiedNetworksShown.getValue() ? View.VISIBLE : View.GONE
                    localNsSettingsViewModelHasSpecifiedNetworksShownViewVISIBLEViewGONE = ((localNsSettingsViewModelHasSpecifiedNetworksShownGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (localNsSettingsViewModel != null) {
                        // read localNsSettingsViewModel.associatedSsidTitle
                        localNsSettingsViewModelAssociatedSsidTitle = localNsSettingsViewModel.getAssociatedSsidTitle();
                    }
                    // Slot 1; unlike the boolean reads, a null LiveData or value leaves the title
                    // null, and setText receives null.
                    updateLiveDataRegistration(1, localNsSettingsViewModelAssociatedSsidTitle);


                    if (localNsSettingsViewModelAssociatedSsidTitle != null) {
                        // read localNsSettingsViewModel.associatedSsidTitle.getValue()
                        localNsSettingsViewModelAssociatedSsidTitleGetValue = localNsSettingsViewModelAssociatedSsidTitle.getValue();
                    }
            }
            // One boolean drives four outputs: the checked state, the visibility of the connection
            // container and two colors resolved from the switch's resources. Example: true gives
            // background login_button_disabled and text color login_button_enabled, and false
            // gives app_secondary_text and axis_white.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (localNsSettingsViewModel != null) {
                        // read localNsSettingsViewModel.hasLocalNotificationEnabled
                        localNsSettingsViewModelHasLocalNotificationEnabled = localNsSettingsViewModel.getHasLocalNotificationEnabled();
                    }
                    // Slot 2 follows the same registration rule; a null value unboxes to false,
                    // which unchecks the switch and hides the connection container.
                    updateLiveDataRegistration(2, localNsSettingsViewModelHasLocalNotificationEnabled);


                    // read localNsSettingsViewModel.hasLocalNotificationEnabled.getValue()
                    localNsSettingsViewModelHasLocalNotificationEnabledGetValue = androidx.databinding.ViewDataBinding.safeUnbox(localNsSettingsViewModelHasLocalNotificationEnabled != null ? localNsSettingsViewModelHasLocalNotificationEnabled.getValue() : null);
                if((dirtyFlags & 0x34L) != 0) {
                    if(localNsSettingsViewModelHasLocalNotificationEnabledGetValue) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read localNsSettingsViewModel.hasLocalNotificationEnabled.getValue() ? @color/login_button_disabled : @color/app_secondary_text
                    localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonDisabledLocalNotificationSwitchAndroidColorColorAppSecondaryText = ((localNsSettingsViewModelHasLocalNotificationEnabledGetValue) ? (getColorFromResource(localNotificationSwitch, R.color.login_button_disabled)) : (getColorFromResource(localNotificationSwitch, R.color.app_secondary_text)));
                if((dirtyFlags & 0x34L) != 0) {
                    if(localNsSettingsViewModelHasLocalNotificationEnabledGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read localNsSettingsViewModel.hasLocalNotificationEnabled.getValue() ? View.VISIBLE : View.GONE
                    localNsSettingsViewModelHasLocalNotificationEnabledViewVISIBLEViewGONE = ((localNsSettingsViewModelHasLocalNotificationEnabledGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                    // read localNsSettingsViewModel.hasLocalNotificationEnabled.getValue() ? @color/login_button_enabled : @color/axis_white
                    localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonEnabledLocalNotificationSwitchAndroidColorColorAxisWhite = ((localNsSettingsViewModelHasLocalNotificationEnabledGetValue) ? (getColorFromResource(localNotificationSwitch, R.color.login_button_enabled)) : (getColorFromResource(localNotificationSwitch, R.color.axis_white)));
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (localNsSettingsViewModel != null) {
                        // read localNsSettingsViewModel.connectionTypeSubtitle
                        localNsSettingsViewModelConnectionTypeSubtitle = localNsSettingsViewModel.getConnectionTypeSubtitle();
                    }
                    // Slot 3; a null LiveData or value leaves the subtitle text null.
                    updateLiveDataRegistration(3, localNsSettingsViewModelConnectionTypeSubtitle);


                    if (localNsSettingsViewModelConnectionTypeSubtitle != null) {
                        // read localNsSettingsViewModel.connectionTypeSubtitle.getValue()
                        localNsSettingsViewModelConnectionTypeSubtitleGetValue = localNsSettingsViewModelConnectionTypeSubtitle.getValue();
                    }
            }
        }
        // Listeners are set only on a full invalidation; because they read the view model at click
        // time, replacing the model does not require reattaching them.
        if ((dirtyFlags & 0x20L) != 0) {

            this.addSsidButton.setOnClickListener(mCallback6);
            this.localNotificationSwitch.setOnClickListener(mCallback4);
            this.localNotificationSystemConnectionSettingContainer.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // The SSID container and the list share one visibility value.
            this.associatedSsidContainer.setVisibility(localNsSettingsViewModelHasSpecifiedNetworksShownViewVISIBLEViewGONE);
            this.associatedSsidList.setVisibility(localNsSettingsViewModelHasSpecifiedNetworksShownViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.associatedSsidTitle, localNsSettingsViewModelAssociatedSsidTitleGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // The color int is wrapped in a drawable by convertColorToDrawable before it is set as
            // the switch background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.localNotificationSwitch, androidx.databinding.adapters.Converters.convertColorToDrawable(localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonDisabledLocalNotificationSwitchAndroidColorColorAppSecondaryText));
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.localNotificationSwitch, localNsSettingsViewModelHasLocalNotificationEnabledGetValue);
            this.localNotificationSwitch.setTextColor(localNsSettingsViewModelHasLocalNotificationEnabledLocalNotificationSwitchAndroidColorColorLoginButtonEnabledLocalNotificationSwitchAndroidColorColorAxisWhite);
            this.localNotificationSystemConnectionSettingContainer.setVisibility(localNsSettingsViewModelHasLocalNotificationEnabledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.localNotificationSystemConnectionSettingSubtitle, localNsSettingsViewModelConnectionTypeSubtitleGetValue);
        }
    }
    // dispatches clicks: 1 = notification switch, 2 = connection setting, 3 = add SSID button
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mLocalNsSettingsViewModel into a local once and calls it only when it is
        // non-null, so a click before a view model is set, or after it is cleared, does nothing.
        // Cases 2 and 3 follow the same pattern in helper methods.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // localNsSettingsViewModel
                com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel localNsSettingsViewModel = mLocalNsSettingsViewModel;
                // localNsSettingsViewModel != null
                boolean localNsSettingsViewModelJavaLangObjectNull = false;



                localNsSettingsViewModelJavaLangObjectNull = (localNsSettingsViewModel) != (null);
                if (localNsSettingsViewModelJavaLangObjectNull) {


                    localNsSettingsViewModel.switchClicked();
                }
                break;
            }
            case 2: {
                _internalCallbackOnClick1(sourceId, callbackArg_0);
                break;
            }
            case 3: {
                _internalCallbackOnClick2(sourceId, callbackArg_0);
                break;
            }
        }

    }
    /**
     * Handles source id 2 with the same null check as case 1, calling showConnectionTypeDialog.
     */
    private void _internalCallbackOnClick1(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // localNsSettingsViewModel != null
        boolean localNsSettingsViewModelJavaLangObjectNull = false;
        // localNsSettingsViewModel
        com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel localNsSettingsViewModel = mLocalNsSettingsViewModel;



        localNsSettingsViewModelJavaLangObjectNull = (localNsSettingsViewModel) != (null);
        if (localNsSettingsViewModelJavaLangObjectNull) {


            localNsSettingsViewModel.showConnectionTypeDialog();
        }

    }
    /**
     * Handles source id 3 the same way, calling showAddSsidDialog.
     */
    private void _internalCallbackOnClick2(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // localNsSettingsViewModel != null
        boolean localNsSettingsViewModelJavaLangObjectNull = false;
        // localNsSettingsViewModel
        com.dortedex.acs.navigation.more.notificationsettings.local.network.LocalNotificationSystemSettingsViewModel localNsSettingsViewModel = mLocalNsSettingsViewModel;



        localNsSettingsViewModelJavaLangObjectNull = (localNsSettingsViewModel) != (null);
        if (localNsSettingsViewModelJavaLangObjectNull) {


            localNsSettingsViewModel.showAddSsidDialog();
        }

    }
}
