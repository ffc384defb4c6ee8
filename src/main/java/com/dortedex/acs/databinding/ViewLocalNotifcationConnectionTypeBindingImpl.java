/*
 * Binds a three-row connection-type chooser (only Wi-Fi, only SSID, all connections) to a
 * ConnectionTypeViewModel, so each row's check mark and text colour follow one Boolean LiveData
 * and each row's tap goes back to the view model. Setting the view model or a LiveData change sets
 * bits in mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits,
 * re-reads only the affected LiveData and pushes the results to the views. Bits 0x1, 0x2 and 0x4
 * stand for the three LiveData values, 0x8 for a new view model and 0x10 for a full invalidation,
 * the only state that attaches click listeners.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acs.R;

/**
 * Also serves as the target of the three row click listeners; each listener carries its own source
 * id, but the handler at the end of the class does not branch on it.
 */
public class ViewLocalNotifcationConnectionTypeBindingImpl extends ViewLocalNotifcationConnectionTypeBinding implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both tables stay null, so mapBindings below gets neither an included-layout table nor an
        // id-to-index table.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * Click listeners are created once and kept final; they read the current view model at click
     * time, so replacing the view model never requires attaching them again.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ViewLocalNotifcationConnectionTypeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the size of the bindings array that mapBindings fills: index 0 is the root
        // LinearLayout and 1 to 9 are the nine row views cast in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewLocalNotifcationConnectionTypeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable slots, matching the LiveData registration ids 0, 1 and 2
        // used in executeBindings and onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        // Clearing the tags removes the layout tags that mapBindings used to locate the views; the
        // root then gets its own binding tag from setRootTag.
        this.allConnectionCheckMark.setTag(null);
        this.allConnectionContainer.setTag(null);
        this.allConnectionTextView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.onlySsidCheckMark.setTag(null);
        this.onlySsidContainer.setTag(null);
        this.onlySsidTextView.setTag(null);
        this.onlyWifiCheckMark.setTag(null);
        this.onlyWifiContainer.setTag(null);
        this.onlyWifiTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.dortedex.acs.generated.callback.OnClickListener(this, 2);
        // mCallback3 (id 2) is attached to onlyWifiContainer, mCallback4 (id 3) to
        // allConnectionContainer and mCallback2 (id 1) to onlySsidContainer in executeBindings.
        mCallback4 = new com.dortedex.acs.generated.callback.OnClickListener(this, 3);
        mCallback2 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        // Sets mDirtyFlags to 0x10 and requests the first rebind, so every view and listener is
        // bound once even before a view model is set.
        invalidateAll();
    }

    /**
     * Bit field of pending work, guarded by synchronized(this): 0x1, 0x2 and 0x4 for each
     * LiveData, 0x8 for a new view model, 0x10 for full invalidation. The -1L start value is
     * replaced by 0x10 in the constructor's invalidateAll call.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough: 0x10 alone selects every block in
                // executeBindings, since each mask (0x19, 0x1a, 0x1c, 0x10) contains it.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero bit means executeBindings has work not yet applied; it resets the field
            // to 0 when it runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 12 is the only variable id this binding accepts, the same id passed to
        // notifyPropertyChanged in the setter. Any other id returns false so the caller knows it
        // was not consumed. A value of the wrong type throws ClassCastException.
        if (12 == variableId) {
            setConnectionTypeViewModel((com.dortedex.acs.navigation.more.notificationsettings.local.network.ConnectionTypeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setConnectionTypeViewModel(@Nullable com.dortedex.acs.navigation.more.notificationsettings.local.network.ConnectionTypeViewModel ConnectionTypeViewModel) {
        // The field is written outside the lock; the click handler and executeBindings each read
        // it afresh, so the new model applies to the next click and the next rebind.
        this.mConnectionTypeViewModel = ConnectionTypeViewModel;
        synchronized(this) {
            // 0x8 is in all three row masks, so a new view model re-reads and re-registers all
            // three LiveData. It does not reattach click listeners, which need 0x10.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 only-Wi-Fi, 1
        // only-SSID, 2 all-connections. Returning true asks for a rebind; unknown slots return
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeConnectionTypeViewModelOnlyWifiSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeConnectionTypeViewModelOnlySsidSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeConnectionTypeViewModelAllConnectionSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConnectionTypeViewModelOnlyWifiSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConnectionTypeViewModelOnlyWifiSelected, int fieldId) {
        // Only fieldId 0 marks slot 0 dirty; any other field id is ignored and reports no change.
        // The two methods below follow the same rule for bits 0x2 and 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConnectionTypeViewModelOnlySsidSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConnectionTypeViewModelOnlySsidSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeConnectionTypeViewModelAllConnectionSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ConnectionTypeViewModelAllConnectionSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a LiveData change arriving while views
        // are being updated sets a fresh bit and triggers another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // When the view model or a LiveData is null, each Boolean below stays null, the derived
        // flag is false, and the row shows an invisible check mark in the app_primary_text colour.
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> connectionTypeViewModelOnlyWifiSelected = null;
        java.lang.Boolean connectionTypeViewModelOnlyWifiSelectedGetValue = null;
        java.lang.Boolean connectionTypeViewModelOnlySsidSelectedGetValue = null;
        boolean connectionTypeViewModelOnlyWifiSelectedBooleanTrue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> connectionTypeViewModelOnlySsidSelected = null;
        boolean connectionTypeViewModelOnlySsidSelectedBooleanTrue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> connectionTypeViewModelAllConnectionSelected = null;
        java.lang.Boolean connectionTypeViewModelAllConnectionSelectedGetValue = null;
        boolean connectionTypeViewModelAllConnectionSelectedBooleanTrue = false;
        com.dortedex.acs.navigation.more.notificationsettings.local.network.ConnectionTypeViewModel connectionTypeViewModel = mConnectionTypeViewModel;
        int connectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorOnlyWifiTextViewGetColorFromResourceOnlyWifiTextViewAndroidRColorOnlyWifiTextViewTagAppPrimaryTextViewTextColor_1 = 0;
        int connectionTypeViewModelOnlyWifiSelectedBooleanTrueVISIBLEViewVISIBLEViewINVISIBLE_1 = 0;
        int connectionTypeViewModelOnlySsidSelectedBooleanTrueVISIBLEViewINVISIBLE_1 = 0;
        int connectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorOnlySsidTextViewGetColorFromResourceOnlySsidTextViewAndroidRColorOnlySsidTextViewTagAppPrimaryTextViewTextColor_1 = 0;
        int connectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorAllConnectionTextViewGetColorFromResourceAllConnectionTextViewAndroidRColorAllConnectionTextViewTagAppPrimaryTextViewTextColor_1 = 0;
        int connectionTypeViewModelAllConnectionSelectedBooleanTrueVISIBLEViewINVISIBLE_1 = 0;

        // 0x1f covers all five request bits, and each inner block fires on its own LiveData bit,
        // 0x8 or 0x10. Example: a change to only-SSID alone leaves 0x2, so 0x2 & 0x19 = 0, 0x2 &
        // 0x1a = 0x2 and 0x2 & 0x1c = 0, and only the SSID row is recomputed and applied.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Resolves visibility (VISIBLE or INVISIBLE, so the check mark keeps its layout space)
            // and text colour (app_accent when selected, app_primary_text otherwise, looked up
            // through the text view's resources).
            if ((dirtyFlags & 0x19L) != 0) {

                    if (connectionTypeViewModel != null) {
                        // read connectionTypeViewModel.onlyWifiSelected
                        connectionTypeViewModelOnlyWifiSelected = connectionTypeViewModel.getOnlyWifiSelected();
                    }
                    // Points observable slot 0 at the current view model's LiveData, or at null
                    // when there is none, so later value changes come back through onFieldChange
                    // with id 0.
                    updateLiveDataRegistration(0, connectionTypeViewModelOnlyWifiSelected);


                    // A null LiveData and a null value both count as not selected; only a true
                    // Boolean marks the row selected.
                    if (connectionTypeViewModelOnlyWifiSelected != null) {
                        // read connectionTypeViewModel.onlyWifiSelected.getValue()
                        connectionTypeViewModelOnlyWifiSelectedGetValue = connectionTypeViewModelOnlyWifiSelected.getValue();
                    }


                    // read connectionTypeViewModel.onlyWifiSelected.getValue() == true
                    connectionTypeViewModelOnlyWifiSelectedBooleanTrue = connectionTypeViewModelOnlyWifiSelectedGetValue != null && connectionTypeViewModelOnlyWifiSelectedGetValue;
                if((dirtyFlags & 0x19L) != 0) {
                    if(connectionTypeViewModelOnlyWifiSelectedBooleanTrue) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read connectionTypeViewModel.onlyWifiSelected.getValue() == true ? @color/app_accent : @color/app_primary_text
                    connectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorOnlyWifiTextViewGetColorFromResourceOnlyWifiTextViewAndroidRColorOnlyWifiTextViewTagAppPrimaryTextViewTextColor_1 = ((connectionTypeViewModelOnlyWifiSelectedBooleanTrue) ? (getColorFromResource(onlyWifiTextView, R.color.app_accent)) : (getColorFromResource(onlyWifiTextView, R.color.app_primary_text)));
                    // read connectionTypeViewModel.onlyWifiSelected.getValue() == true ? View.VISIBLE : View.INVISIBLE
                    connectionTypeViewModelOnlyWifiSelectedBooleanTrueVISIBLEViewVISIBLEViewINVISIBLE_1 = ((connectionTypeViewModelOnlyWifiSelectedBooleanTrue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }

            // Same steps as the only-Wi-Fi block, using slot 1 and mask 0x1a, which matches 0x10,
            // 0x8 or 0x2.
            if ((dirtyFlags & 0x1aL) != 0) {


                    if (connectionTypeViewModel != null) {
                        // read connectionTypeViewModel.onlySsidSelected
                        connectionTypeViewModelOnlySsidSelected = connectionTypeViewModel.getOnlySsidSelected();
                    }
                    updateLiveDataRegistration(1, connectionTypeViewModelOnlySsidSelected);


                    if (connectionTypeViewModelOnlySsidSelected != null) {
                        // read connectionTypeViewModel.onlySsidSelected.getValue()
                        connectionTypeViewModelOnlySsidSelectedGetValue = connectionTypeViewModelOnlySsidSelected.getValue();
                    }


                    // read connectionTypeViewModel.onlySsidSelected.getValue() == true
                    connectionTypeViewModelOnlySsidSelectedBooleanTrue = connectionTypeViewModelOnlySsidSelectedGetValue != null && connectionTypeViewModelOnlySsidSelectedGetValue;
                if((dirtyFlags & 0x1aL) != 0) {
                    if(connectionTypeViewModelOnlySsidSelectedBooleanTrue) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                }
                    // read connectionTypeViewModel.onlySsidSelected.getValue() == true ? View.VISIBLE : View.INVISIBLE
                    connectionTypeViewModelOnlySsidSelectedBooleanTrueVISIBLEViewINVISIBLE_1 = ((connectionTypeViewModelOnlySsidSelectedBooleanTrue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read connectionTypeViewModel.onlySsidSelected.getValue() == true ? @color/app_accent : @color/app_primary_text
                    connectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorOnlySsidTextViewGetColorFromResourceOnlySsidTextViewAndroidRColorOnlySsidTextViewTagAppPrimaryTextViewTextColor_1 = ((connectionTypeViewModelOnlySsidSelectedBooleanTrue) ? (getColorFromResource(onlySsidTextView, R.color.app_accent)) : (getColorFromResource(onlySsidTextView, R.color.app_primary_text)));
            }

            // Same steps again for all-connections, using slot 2 and mask 0x1c, which matches
            // 0x10, 0x8 or 0x4.
            if ((dirtyFlags & 0x1cL) != 0) {


                    if (connectionTypeViewModel != null) {
                        // read connectionTypeViewModel.allConnectionSelected
                        connectionTypeViewModelAllConnectionSelected = connectionTypeViewModel.getAllConnectionSelected();
                    }
                    updateLiveDataRegistration(2, connectionTypeViewModelAllConnectionSelected);


                    if (connectionTypeViewModelAllConnectionSelected != null) {
                        // read connectionTypeViewModel.allConnectionSelected.getValue()
                        connectionTypeViewModelAllConnectionSelectedGetValue = connectionTypeViewModelAllConnectionSelected.getValue();
                    }


                    // read connectionTypeViewModel.allConnectionSelected.getValue() == true
                    connectionTypeViewModelAllConnectionSelectedBooleanTrue = connectionTypeViewModelAllConnectionSelectedGetValue != null && connectionTypeViewModelAllConnectionSelectedGetValue;
                if((dirtyFlags & 0x1cL) != 0) {
                    if(connectionTypeViewModelAllConnectionSelectedBooleanTrue) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }
                    // read connectionTypeViewModel.allConnectionSelected.getValue() == true ? View.VISIBLE : View.INVISIBLE
                    connectionTypeViewModelAllConnectionSelectedBooleanTrueVISIBLEViewINVISIBLE_1 = ((connectionTypeViewModelAllConnectionSelectedBooleanTrue) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read connectionTypeViewModel.allConnectionSelected.getValue() == true ? @color/app_accent : @color/app_primary_text
                    connectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorAllConnectionTextViewGetColorFromResourceAllConnectionTextViewAndroidRColorAllConnectionTextViewTagAppPrimaryTextViewTextColor_1 = ((connectionTypeViewModelAllConnectionSelectedBooleanTrue) ? (getColorFromResource(allConnectionTextView, R.color.app_accent)) : (getColorFromResource(allConnectionTextView, R.color.app_primary_text)));
            }
        }
        // Views are written only for rows whose mask matched, so untouched rows keep their current
        // visibility and colour.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.allConnectionCheckMark.setVisibility(connectionTypeViewModelAllConnectionSelectedBooleanTrueVISIBLEViewINVISIBLE_1);
            this.allConnectionTextView.setTextColor(connectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelAllConnectionSelectedBooleanTrueViewTextColorAllConnectionTextViewGetColorFromResourceAllConnectionTextViewAndroidRColorAllConnectionTextViewTagAppPrimaryTextViewTextColor_1);
        }
        // Only a full invalidation (0x10) attaches the listeners. Because they read
        // mConnectionTypeViewModel when clicked, a later setConnectionTypeViewModel (0x8) needs no
        // reattach.
        if ((dirtyFlags & 0x10L) != 0) {

            this.allConnectionContainer.setOnClickListener(mCallback4);
            this.onlySsidContainer.setOnClickListener(mCallback2);
            this.onlyWifiContainer.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.onlySsidCheckMark.setVisibility(connectionTypeViewModelOnlySsidSelectedBooleanTrueVISIBLEViewINVISIBLE_1);
            this.onlySsidTextView.setTextColor(connectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlySsidSelectedBooleanTrueViewTextColorOnlySsidTextViewGetColorFromResourceOnlySsidTextViewAndroidRColorOnlySsidTextViewTagAppPrimaryTextViewTextColor_1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.onlyWifiCheckMark.setVisibility(connectionTypeViewModelOnlyWifiSelectedBooleanTrueVISIBLEViewVISIBLEViewINVISIBLE_1);
            this.onlyWifiTextView.setTextColor(connectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTagAppAccentConnectionTypeViewModelOnlyWifiSelectedBooleanTrueViewTextColorOnlyWifiTextViewGetColorFromResourceOnlyWifiTextViewAndroidRColorOnlyWifiTextViewTagAppPrimaryTextViewTextColor_1);
        }
    }
    /**
     * Every row's listener lands here. sourceId is not used, so the view model must tell the rows
     * apart by the clicked View passed on. Copying the field into a local first gives one
     * consistent read for both the null check and the call.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // connectionTypeViewModel
        com.dortedex.acs.navigation.more.notificationsettings.local.network.ConnectionTypeViewModel connectionTypeViewModel = mConnectionTypeViewModel;
        // connectionTypeViewModel != null
        boolean connectionTypeViewModelJavaLangObjectNull = false;



        connectionTypeViewModelJavaLangObjectNull = (connectionTypeViewModel) != (null);
        // With no view model set, a click does nothing.
        if (connectionTypeViewModelJavaLangObjectNull) {



            connectionTypeViewModel.onConnectionSelected(callbackArg_0);
        }
    }
}
