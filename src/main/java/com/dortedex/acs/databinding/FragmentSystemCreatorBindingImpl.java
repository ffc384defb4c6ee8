/*
 * Binds the views of a system-creation screen to a SystemCreatorViewModel and to two view models
 * for the credentials-only username and password fields. Data flows both ways. LiveData values
 * become text, visibility, colors, enabled state and listeners on the views, and edited text from
 * four EditTexts is written back into the view model's LiveData. Setters and onFieldChange only
 * set bits in mDirtyFlags and request a rebind. executeBindings later takes the bits under the
 * lock and re-reads only what they mark. It re-registers observers by local field id 0 to 15,
 * derives extra bits for colors and button state, and touches only the views those bits cover.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.create.CredentialsOnlyPasswordFieldViewModel;
import com.dortedex.acs.navigation.manage.create.CredentialsOnlyUsernameFieldViewModel;
import com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel;

/**
 * All work happens on the inherited view fields plus the four mboundView fields below, driven by
 * one 64-bit dirty word that every method reads or writes under synchronized(this).
 */
public class FragmentSystemCreatorBindingImpl extends FragmentSystemCreatorBinding  {

    /**
     * Null here means mapBindings gets no included layouts to resolve, so every view comes from
     * this layout's own hierarchy.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps ids of views that carry no binding expression to fixed slots in the bindings array,
        // so mapBindings can place them by id. The constructor then reads them back as
        // bindings[28] (shimmer container), bindings[29] and bindings[30] (the two version title
        // TextViews) and bindings[31] (the button layout). A slot number changed here must change
        // in the constructor too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.shimmer_container, 28);
        sViewsWithIds.put(R.id.api_version_title, 29);
        sViewsWithIds.put(R.id.server_version_title, 30);
        sViewsWithIds.put(R.id.btn_layout, 31);
    }
    /**
     * Views that have bindings but no id, so they are held only by this class. mboundView4 follows
     * edit mode. mboundView16 and mboundView19 follow the full-input visibility, and mboundView22
     * follows the credentials-only visibility.
     */
    @Nullable
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView4;
    @Nullable
    private final android.widget.RelativeLayout mboundView16;
    @Nullable
    private final android.widget.RelativeLayout mboundView19;
    @Nullable
    private final android.widget.RelativeLayout mboundView22;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener editAddressandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Called by the text watcher that executeBindings installs on editAddress; it copies the
        // current text into viewModel.address so the view model sees every edit.
        @Override
        public void onChange() {
            // Inverse of viewModel.address.getValue()
            //         is viewModel.address.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editAddress);
            // localize variables for thread safety
            // viewModel
            com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel viewModel = mSystemCreatorViewModel;
            // viewModel.address
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAddress = null;

            // If no view model is set yet, or it returns a null address LiveData, the typed text
            // is simply dropped; nothing is stored for later.
            if (viewModel != null) {
                viewModelAddress = viewModel.getAddress();
                if (viewModelAddress != null) {
                    // setValue triggers onChangeSystemCreatorViewModelAddress through the slot-6
                    // observer, setting bit 0x40. The next pass then writes the same string back
                    // into editAddress through TextViewBindingAdapter.setText, which leaves the
                    // field alone when the text is already equal.
                    viewModelAddress.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener editPassandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Watcher callback for editPass; same pattern as the address listener, but the target is
        // fullInputPassword, observed in slot 7.
        @Override
        public void onChange() {
            // Inverse of viewModel.fullInputPassword.getValue()
            //         is viewModel.fullInputPassword.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPass);
            // localize variables for thread safety
            // viewModel
            com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel viewModel = mSystemCreatorViewModel;
            // viewModel.fullInputPassword
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFullInputPassword = null;

            // A null view model or null LiveData means the password text is not recorded anywhere;
            // the field still shows what was typed.
            if (viewModel != null) {
                viewModelFullInputPassword = viewModel.getFullInputPassword();
                if (viewModelFullInputPassword != null) {
                    // Marks bit 0x80 through the slot-7 observer, so the following pass re-pushes
                    // this value into editPass.
                    viewModelFullInputPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener editPortandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Watcher callback for editPort. The port is kept as a String, so whatever characters the
        // field holds reach the view model unparsed.
        @Override
        public void onChange() {
            // Inverse of viewModel.port.getValue()
            //         is viewModel.port.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPort);
            // localize variables for thread safety
            // viewModel
            com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel viewModel = mSystemCreatorViewModel;
            // viewModel.port
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPort = null;

            // Skipped silently when the view model or its port LiveData is missing.
            if (viewModel != null) {
                viewModelPort = viewModel.getPort();
                if (viewModelPort != null) {
                    // Sets bit 0x4000 via observer slot 14; the rebind writes the port back into
                    // editPort only under mask 0xa4000.
                    viewModelPort.setValue(callbackArg_0);
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener editUsernameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Watcher callback for editUsername, copying its text into fullInputUsername (slot 15, bit
        // 0x8000).
        @Override
        public void onChange() {
            // Inverse of viewModel.fullInputUsername.getValue()
            //         is viewModel.fullInputUsername.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editUsername);
            // localize variables for thread safety
            // viewModel
            com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel viewModel = mSystemCreatorViewModel;
            // viewModel.fullInputUsername
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelFullInputUsername = null;

            // Same null handling as the other three inverse listeners: no view model or no
            // LiveData means no write.
            if (viewModel != null) {
                viewModelFullInputUsername = viewModel.getFullInputUsername();
                if (viewModelFullInputUsername != null) {
                    viewModelFullInputUsername.setValue(callbackArg_0);
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public FragmentSystemCreatorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings to fill an array of 32 slots, indices 0 to 31. Tagged views land at
        // their layout index and the four id-only views at 28 to 31, then the private constructor
        // casts each slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private FragmentSystemCreatorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 16 is the number of LiveData observer slots this binding keeps. It must cover every
        // local field id used by updateLiveDataRegistration and onFieldChange, which run from 0 to
        // 15. The casts after it must stay in the order the superclass constructor declares its
        // view fields.
        super(bindingComponent, root, 16
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[29]
            , (android.widget.Button) bindings[26]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.textfield.TextInputEditText) bindings[12]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.EditText) bindings[21]
            , (android.widget.EditText) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.EditText) bindings[18]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[27]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[30]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[28]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (com.dortedex.acs.ui.PasswordFieldView) bindings[24]
            , (com.dortedex.acs.ui.UsernameFieldView) bindings[23]
            , (android.widget.TextView) bindings[17]
            );
        // Each bound view's tag is cleared once the view has been mapped, so the tag does not stay
        // on the view.
        this.addressTitle.setTag(null);
        this.apiVersion.setTag(null);
        this.btnDone.setTag(null);
        this.certificateIdTitle.setTag(null);
        this.creatorView.setTag(null);
        this.divider.setTag(null);
        this.dividerEdit.setTag(null);
        this.editAddress.setTag(null);
        this.editAddressLayout.setTag(null);
        this.editPass.setTag(null);
        this.editPort.setTag(null);
        this.editPortLayout.setTag(null);
        this.editUsername.setTag(null);
        this.errorText.setTag(null);
        this.inputFieldsContainer.setTag(null);
        this.loginProgressWheel.setTag(null);
        // The four id-less views are assigned here because the superclass has no fields for them;
        // executeBindings reads them, so they must be set before invalidateAll below.
        this.mboundView16 = (android.widget.RelativeLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView19 = (android.widget.RelativeLayout) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView22 = (android.widget.RelativeLayout) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView4 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.passwordTitle.setTag(null);
        this.portTitle.setTag(null);
        this.serverVersion.setTag(null);
        this.systemInfoTitle.setTag(null);
        this.systemNameTitle.setTag(null);
        this.systemPasswordEditText.setTag(null);
        this.systemUsernameEditText.setTag(null);
        this.usernameTitle.setTag(null);
        // Attaches this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // Must run last. It queues the first executeBindings pass, which reads every view field
        // assigned above, including the mboundView fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x80000 acts as the full-refresh bit. It is part of every 0xa..., 0xc0000
                // and 0x90000 mask in executeBindings, and by itself it installs the text
                // watchers, so one pass after this sets up the whole screen.
                mDirtyFlags = 0x80000L;
        }
        synchronized(this) {
                // The second dirty word is zeroed in the same pass; hasPendingBindings and
                // executeBindings also check or clear it.
                mDirtyFlags_1 = 0x0L;
        }
        // Schedules a later pass instead of binding immediately, so several invalidations in a row
        // end in one executeBindings call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit in either word means a pass is still owed. Both are read under the
            // same lock that the setters use to set bits.
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Maps the numeric variable ids to setters: 13 to the username-field model, 34 to the
        // system-creator model and 12 to the password-field model. Any other id returns false so
        // the caller knows this layout has no such variable. A wrong object type for a known id
        // fails with ClassCastException at the cast.
        boolean variableSet = true;
        if (13 == variableId) {
            setCredentialsOnlyUsernameFieldViewModel((com.dortedex.acs.navigation.manage.create.CredentialsOnlyUsernameFieldViewModel) variable);
        }
        else if (34 == variableId) {
            setSystemCreatorViewModel((com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel) variable);
        }
        else if (12 == variableId) {
            setCredentialsOnlyPasswordFieldViewModel((com.dortedex.acs.navigation.manage.create.CredentialsOnlyPasswordFieldViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCredentialsOnlyUsernameFieldViewModel(@Nullable com.dortedex.acs.navigation.manage.create.CredentialsOnlyUsernameFieldViewModel CredentialsOnlyUsernameFieldViewModel) {
        // Bit 0x10000 is tested only by mask 0x90000. Swapping just this model therefore re-runs
        // only setUsernameViewModel, and the large 0xaffff block is skipped.
        this.mCredentialsOnlyUsernameFieldViewModel = CredentialsOnlyUsernameFieldViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        // Notifies observers of variable 13 before the rebind request, so property listeners see
        // the new model right away.
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    public void setSystemCreatorViewModel(@Nullable com.dortedex.acs.navigation.manage.create.SystemCreatorViewModel SystemCreatorViewModel) {
        // Bit 0x20000 is inside every 0xa... mask. Replacing the main view model therefore makes
        // the next pass re-read every LiveData, listener and title from the new instance and move
        // all observers off the old one.
        this.mSystemCreatorViewModel = SystemCreatorViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public void setCredentialsOnlyPasswordFieldViewModel(@Nullable com.dortedex.acs.navigation.manage.create.CredentialsOnlyPasswordFieldViewModel CredentialsOnlyPasswordFieldViewModel) {
        // Bit 0x40000 feeds only mask 0xc0000, the block that hands this model to
        // systemPasswordEditText.
        this.mCredentialsOnlyPasswordFieldViewModel = CredentialsOnlyPasswordFieldViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration, and slot n always
        // maps to dirty bit 1<<n. For example, slot 10 (progressOngoing) sets 0x400 and slot 15
        // (fullInputUsername) sets 0x8000. A new observed LiveData needs a new case, a matching
        // handler and an observer count raised in the constructor's super call.
        switch (localFieldId) {
            case 0 :
                return onChangeSystemCreatorViewModelAddressFieldHasFocus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeSystemCreatorViewModelPasswordFieldHasFocus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeSystemCreatorViewModelSystemName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeSystemCreatorViewModelPortFieldHasFocus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeSystemCreatorViewModelRequiredFieldSet((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeSystemCreatorViewModelOnlyShowCredentialsInput((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeSystemCreatorViewModelAddress((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeSystemCreatorViewModelFullInputPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeSystemCreatorViewModelServerVersion((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeSystemCreatorViewModelApiVersion((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeSystemCreatorViewModelProgressOngoing((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 11 :
                return onChangeSystemCreatorViewModelErrorText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeSystemCreatorViewModelUsernameFieldHasFocus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 13 :
                return onChangeSystemCreatorViewModelShowCertificateIdButton((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 14 :
                return onChangeSystemCreatorViewModelPort((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeSystemCreatorViewModelFullInputUsername((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is requested.
        return false;
    }
    private boolean onChangeSystemCreatorViewModelAddressFieldHasFocus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelAddressFieldHasFocus, int fieldId) {
        // Field id 0 means the LiveData's whole value changed; any other field id is ignored.
        // Returning true lets the caller request a rebind for the bit just set.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelPasswordFieldHasFocus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelPasswordFieldHasFocus, int fieldId) {
        // Slot 1, bit 0x2: the password field's focus. Through mask 0xa0402 it can change the
        // password label and field colors.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelSystemName(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelSystemName, int fieldId) {
        // Slot 2, bit 0x4: the system name shown in systemNameTitle under mask 0xa0004.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelPortFieldHasFocus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelPortFieldHasFocus, int fieldId) {
        // Slot 3, bit 0x8: port focus, feeding mask 0xa0408 for the port colors.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelRequiredFieldSet(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> SystemCreatorViewModelRequiredFieldSet, int fieldId) {
        // Slot 4, bit 0x10: requiredFieldSet, a MediatorLiveData. Its changes reach the done
        // button's enabled state through mask 0xa0410.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelOnlyShowCredentialsInput(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelOnlyShowCredentialsInput, int fieldId) {
        // Slot 5, bit 0x20: switches between the full input views and the credentials-only
        // container.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelAddress(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelAddress, int fieldId) {
        // Slot 6, bit 0x40: also fires after the address inverse listener writes, which is how
        // typed text round-trips.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelFullInputPassword(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelFullInputPassword, int fieldId) {
        // Slot 7, bit 0x80: the password text from the full form.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelServerVersion(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelServerVersion, int fieldId) {
        // Slot 8, bit 0x100: the server version string.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelApiVersion(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelApiVersion, int fieldId) {
        // Slot 9, bit 0x200: the API version string.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelProgressOngoing(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelProgressOngoing, int fieldId) {
        // Slot 10, bit 0x400: progressOngoing. It appears in the masks for all four focus-color
        // groups, the done button and the input-enabled block, so one change here refreshes most
        // of the screen.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelErrorText(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelErrorText, int fieldId) {
        // Slot 11, bit 0x800: the error message text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelUsernameFieldHasFocus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelUsernameFieldHasFocus, int fieldId) {
        // Slot 12, bit 0x1000: username focus, feeding mask 0xa1400.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelShowCertificateIdButton(androidx.lifecycle.MutableLiveData<java.lang.Boolean> SystemCreatorViewModelShowCertificateIdButton, int fieldId) {
        // Slot 13, bit 0x2000: visibility of the certificate id title.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelPort(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelPort, int fieldId) {
        // Slot 14, bit 0x4000: the port text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSystemCreatorViewModelFullInputUsername(androidx.lifecycle.MutableLiveData<java.lang.String> SystemCreatorViewModelFullInputUsername, int fieldId) {
        // Slot 15, bit 0x8000: the username text from the full form.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Works on a local copy of the flags. The extra bits derived below are ORed into this copy
        // only and never into the field.
        long dirtyFlags = 0;
        // Snapshot and reset happen under one lock. A LiveData change that arrives during the pass
        // sets fresh bits for another pass instead of being cleared by this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            mDirtyFlags_1 = 0;
        }
        // localize variables for thread safety
        CredentialsOnlyUsernameFieldViewModel viewModelCredentialsOnlyUsernameFieldViewModel = mCredentialsOnlyUsernameFieldViewModel;
        // The three view models are read once into locals, so every read in this pass uses the
        // same instances even if a setter runs meanwhile.
        SystemCreatorViewModel systemCreatorViewModel = mSystemCreatorViewModel;
        CredentialsOnlyPasswordFieldViewModel viewModelCredentialsOnlyPasswordFieldViewModel = mCredentialsOnlyPasswordFieldViewModel;
        boolean progressOngoingValue;
        int systemNameTitleVisibility;
        int systemInfoTitleVisibility;
        int certificateIdTitleVisibility;
        int progressWheelVisibility;
        String systemNameValue;
        int credentialsInputVisibility;
        String addressValue;
        int dividerVisibility;
        View.OnFocusChangeListener portFieldFocusListener;
        View.OnClickListener doneButtonListener;
        Boolean progressOngoingBoxed;
        int dividerEditVisibility;
        MutableLiveData<Boolean> progressOngoing;
        String serverVersionValue;
        boolean requiredFieldSetValue;
        View.OnFocusChangeListener addressFieldFocusListener;
        String fullInputPasswordValue;
        View.OnClickListener certificateIdButtonClickListener;
        String fullInputUsernameValue;
        String apiVersionValue;
        String mainTitle;
        View.OnFocusChangeListener passwordFieldFocusListener;
        String portValue;
        String errorTextValue;
        int editModeVisibility;
        View.OnClickListener hideKeyboardListener;
        View.OnFocusChangeListener usernameFieldFocusListener;
        boolean inputEnabled;
        int fullInputVisibility;
        // 0xaffff covers all 16 LiveData bits plus 0x20000 and 0x80000. If only 0x10000 or 0x40000
        // is set, nothing inside runs and every value falls through to the defaults in the final
        // else.
        if ((dirtyFlags & 0xaffffL) != 0) {
            // These are plain getters, not LiveData. They are refreshed only when the view model
            // is replaced or a full invalidate happens, and a change inside the same view model is
            // not picked up.
            if ((dirtyFlags & 0xa0000L) != 0) {
                boolean inEditMode;
                boolean inEditModeForContainer;
                if (systemCreatorViewModel != null) {
                    // isInEditMode is read twice: once for the two dividers and once for the
                    // mboundView4 container.
                    inEditMode = systemCreatorViewModel.isInEditMode();
                    mainTitle = systemCreatorViewModel.getMainTitle();
                    portFieldFocusListener = systemCreatorViewModel.getPortFieldFocusListener();
                    doneButtonListener = systemCreatorViewModel.getDoneButtonListener();
                    hideKeyboardListener = systemCreatorViewModel.getHideKeyboardListener();
                    usernameFieldFocusListener = systemCreatorViewModel.getUsernameFieldFocusListener();
                    inEditModeForContainer = systemCreatorViewModel.isInEditMode();
                    certificateIdButtonClickListener = systemCreatorViewModel.getCertificateIdButtonClickListener();
                    passwordFieldFocusListener = systemCreatorViewModel.getPasswordFieldFocusListener();
                    addressFieldFocusListener = systemCreatorViewModel.getAddressFieldFocusListener();
                }
                else {
                    // With no view model the screen falls back to non-edit mode: divider visible,
                    // dividerEdit gone, mboundView4 gone, systemNameTitle visible and
                    // systemInfoTitle gone. All listeners are null, which clears any previously
                    // set ones.
                    inEditMode = false;
                    mainTitle = null;
                    portFieldFocusListener = null;
                    doneButtonListener = null;
                    hideKeyboardListener = null;
                    usernameFieldFocusListener = null;
                    inEditModeForContainer = false;
                    certificateIdButtonClickListener = null;
                    passwordFieldFocusListener = null;
                    addressFieldFocusListener = null;
                }
                if ((dirtyFlags & 0xa0000L) != 0) {
                    // Records in the local copy which edit-mode branch was taken.
                    dirtyFlags |= inEditMode ? 0x800000000000L : 0x400000000000L;
                }
                if ((dirtyFlags & 0xa0000L) != 0) {
                    dirtyFlags |= inEditModeForContainer ? 0x2000000000000000L : 0x1000000000000000L;
                }
                // Exactly one divider is visible. For example, inEditMode true gives dividerEdit
                // VISIBLE and divider GONE.
                dividerEditVisibility = inEditMode ? View.VISIBLE : View.GONE;
                dividerVisibility = inEditMode ? View.GONE : View.VISIBLE;
                // A null mainTitle shows systemNameTitle and hides systemInfoTitle; a non-null one
                // does the reverse, so only one title is ever shown from this block.
                boolean mainTitleMissing = mainTitle == null;
                boolean mainTitlePresent = mainTitle != null;
                editModeVisibility = inEditModeForContainer ? View.VISIBLE : View.GONE;
                if ((dirtyFlags & 0xa0000L) != 0) {
                    dirtyFlags |= mainTitleMissing ? 0x80000000L : 0x40000000L;
                }
                if ((dirtyFlags & 0xa0000L) != 0) {
                    dirtyFlags |= mainTitlePresent ? 0x8000000000000L : 0x4000000000000L;
                }
                systemNameTitleVisibility = mainTitleMissing ? View.VISIBLE : View.GONE;
                systemInfoTitleVisibility = mainTitlePresent ? View.VISIBLE : View.GONE;
            }
            else {
                // Zero equals View.VISIBLE, but these placeholders never reach a view, because the
                // block that applies them is guarded by the same 0xa0000 test.
                dividerEditVisibility = 0;
                dividerVisibility = 0;
                mainTitle = null;
                portFieldFocusListener = null;
                doneButtonListener = null;
                hideKeyboardListener = null;
                usernameFieldFocusListener = null;
                editModeVisibility = 0;
                certificateIdButtonClickListener = null;
                passwordFieldFocusListener = null;
                addressFieldFocusListener = null;
                systemNameTitleVisibility = 0;
                systemInfoTitleVisibility = 0;
            }
            // 0xa0004 is the systemName bit plus the view-model and full-refresh bits; the same
            // test guards the write at the end.
            if ((dirtyFlags & 0xa0004L) != 0) {
                MutableLiveData<String> systemName = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.systemName
                    systemName = systemCreatorViewModel.getSystemName();
                }
                // Moves observer slot 2 onto the current LiveData, dropping the old one, or clears
                // the slot when null. This must happen in every pass that reads the value, or a
                // later change would not set bit 0x4.
                updateLiveDataRegistration(2, systemName);
                // A LiveData that was never given a value yields null, which clears
                // systemNameTitle.
                systemNameValue = systemName != null ? systemName.getValue() : null;
            }
            else {
                systemNameValue = null;
            }
            // Progress (0x400) is in this mask, so requiredFieldSet is re-read when either
            // changes; both feed the done button's state.
            if ((dirtyFlags & 0xa0410L) != 0) {
                MediatorLiveData<Boolean> requiredFieldSet = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.requiredFieldSet
                    requiredFieldSet = systemCreatorViewModel.getRequiredFieldSet();
                }
                updateLiveDataRegistration(4, requiredFieldSet);
                // safeUnbox turns a null Boolean into false, so an unset or missing
                // requiredFieldSet counts as not ready.
                requiredFieldSetValue = ViewDataBinding.safeUnbox(requiredFieldSet != null ? requiredFieldSet.getValue() : null);
                if ((dirtyFlags & 0xa0410L) != 0) {
                    if (requiredFieldSetValue) {
                            // 0x800000 is set only when the required fields are satisfied, and it
                            // alone opens the progress re-check for the done button further down.
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
            }
            else {
                requiredFieldSetValue = false;
            }
            if ((dirtyFlags & 0xa0020L) != 0) {
                MutableLiveData<Boolean> onlyShowCredentialsInput = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.onlyShowCredentialsInput
                    onlyShowCredentialsInput = systemCreatorViewModel.getOnlyShowCredentialsInput();
                }
                updateLiveDataRegistration(5, onlyShowCredentialsInput);
                // Null or missing counts as false, which shows the full input set.
                boolean onlyCredentials = ViewDataBinding.safeUnbox(onlyShowCredentialsInput != null ? onlyShowCredentialsInput.getValue() : null);
                if ((dirtyFlags & 0xa0020L) != 0) {
                    dirtyFlags |= onlyCredentials ? 0x800000000000000L : 0x400000000000000L;
                }
                // The two visibilities are always opposite. true hides the address, port and
                // related views and shows mboundView22; false does the reverse.
                fullInputVisibility = onlyCredentials ? View.GONE : View.VISIBLE;
                credentialsInputVisibility = onlyCredentials ? View.VISIBLE : View.GONE;
            }
            else {
                fullInputVisibility = 0;
                credentialsInputVisibility = 0;
            }
            if ((dirtyFlags & 0xa0040L) != 0) {
                MutableLiveData<String> address = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.address
                    address = systemCreatorViewModel.getAddress();
                }
                // Slot 6 must track the current address LiveData, or edits from the address
                // inverse listener would not trigger a rebind.
                updateLiveDataRegistration(6, address);
                addressValue = address != null ? address.getValue() : null;
            }
            else {
                addressValue = null;
            }
            if ((dirtyFlags & 0xa0080L) != 0) {
                MutableLiveData<String> fullInputPassword = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.fullInputPassword
                    fullInputPassword = systemCreatorViewModel.getFullInputPassword();
                }
                updateLiveDataRegistration(7, fullInputPassword);
                fullInputPasswordValue = fullInputPassword != null ? fullInputPassword.getValue() : null;
            }
            else {
                fullInputPasswordValue = null;
            }
            if ((dirtyFlags & 0xa0100L) != 0) {
                MutableLiveData<String> serverVersion = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.serverVersion
                    serverVersion = systemCreatorViewModel.getServerVersion();
                }
                updateLiveDataRegistration(8, serverVersion);
                serverVersionValue = serverVersion != null ? serverVersion.getValue() : null;
            }
            else {
                serverVersionValue = null;
            }
            if ((dirtyFlags & 0xa0200L) != 0) {
                MutableLiveData<String> apiVersion = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.apiVersion
                    apiVersion = systemCreatorViewModel.getApiVersion();
                }
                updateLiveDataRegistration(9, apiVersion);
                apiVersionValue = apiVersion != null ? apiVersion.getValue() : null;
            }
            else {
                apiVersionValue = null;
            }
            // 0xa140b is progress (0x400) plus the focus bits of address (0x1), password (0x2),
            // port (0x8) and username (0x1000). A focus change alone still re-reads progress,
            // because each field's colors depend on both.
            if ((dirtyFlags & 0xa140bL) != 0) {
                if (systemCreatorViewModel != null) {
                    // read viewModel.progressOngoing
                    progressOngoing = systemCreatorViewModel.getProgressOngoing();
                }
                else {
                    progressOngoing = null;
                }
                updateLiveDataRegistration(10, progressOngoing);
                // Keeps both the boxed value and the LiveData reference for the done-button
                // re-check below, which falls back to them.
                progressOngoingBoxed = progressOngoing != null ? progressOngoing.getValue() : null;
                progressOngoingValue = ViewDataBinding.safeUnbox(progressOngoingBoxed);
                // Username group. Not in progress sets 0x1000100000, whose bits later enable the
                // username focus read at mask 0x1000100000. In progress sets 0x2000200000 instead,
                // so that read is skipped. Example: username focus changes while idle, so 0x1000
                // hits, 0x1000100000 is added, and both username colors are taken from focus.
                if ((dirtyFlags & 0xa1400L) != 0) {
                    if (progressOngoingValue) {
                            dirtyFlags |= 0x2000200000L;
                    }
                    else {
                            dirtyFlags |= 0x1000100000L;
                    }
                }
                // Port group: idle adds 0x1000000 (port label color) and 0x100000000 (port field
                // color), both read under 0x101000000.
                if ((dirtyFlags & 0xa0408L) != 0) {
                    if (progressOngoingValue) {
                            dirtyFlags |= 0x202000000L;
                    }
                    else {
                            dirtyFlags |= 0x101000000L;
                    }
                }
                // Password group: idle adds 0x10000000 (label) and 0x4000000000 (field), tested
                // together as 0x4010000000.
                if ((dirtyFlags & 0xa0402L) != 0) {
                    if (progressOngoingValue) {
                            dirtyFlags |= 0x8020000000L;
                    }
                    else {
                            dirtyFlags |= 0x4010000000L;
                    }
                }
                // Address group: idle adds 0x10000000000 (label) and 0x1000000000000 (field),
                // tested together as 0x1010000000000.
                if ((dirtyFlags & 0xa0401L) != 0) {
                    if (progressOngoingValue) {
                            dirtyFlags |= 0x2020000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1010000000000L;
                    }
                }
                if ((dirtyFlags & 0xa0400L) != 0) {
                    // 0x4000000000000000 is set only when idle, and it is what allows btnText to
                    // be read; during progress the button text stays null.
                    dirtyFlags |= progressOngoingValue ? 0x8000200000000000L : 0x4000100000000000L;
                }
                if ((dirtyFlags & 0xa0400L) != 0) {
                    // While in progress the wheel is visible and every input is disabled; when
                    // idle the wheel is gone and the inputs are enabled.
                    progressWheelVisibility = progressOngoingValue ? View.VISIBLE : View.GONE;
                    inputEnabled = !progressOngoingValue;
                }
                else {
                    // Reached when only focus bits are dirty. These values are not applied,
                    // because the block that writes them needs 0xa0400.
                    progressWheelVisibility = 0;
                    inputEnabled = false;
                }
            }
            else {
                progressOngoingBoxed = null;
                progressOngoing = null;
                progressOngoingValue = false;
                progressWheelVisibility = 0;
                inputEnabled = false;
            }
            if ((dirtyFlags & 0xa0800L) != 0) {
                MutableLiveData<String> errorText = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.errorText
                    errorText = systemCreatorViewModel.getErrorText();
                }
                // Slot 11 follows errorText, so a new message sets 0x800 and updates errorText
                // under mask 0xa0800.
                updateLiveDataRegistration(11, errorText);
                errorTextValue = errorText != null ? errorText.getValue() : null;
            }
            else {
                errorTextValue = null;
            }
            if ((dirtyFlags & 0xa2000L) != 0) {
                MutableLiveData<Boolean> showCertificateIdButton = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.showCertificateIdButton
                    showCertificateIdButton = systemCreatorViewModel.getShowCertificateIdButton();
                }
                updateLiveDataRegistration(13, showCertificateIdButton);
                // A null value hides the certificate id title, because safeUnbox gives false.
                boolean showCertificateId = ViewDataBinding.safeUnbox(showCertificateIdButton != null ? showCertificateIdButton.getValue() : null);
                if ((dirtyFlags & 0xa2000L) != 0) {
                    dirtyFlags |= showCertificateId ? 0x8000000L : 0x4000000L;
                }
                certificateIdTitleVisibility = showCertificateId ? View.VISIBLE : View.GONE;
            }
            else {
                certificateIdTitleVisibility = 0;
            }
            if ((dirtyFlags & 0xa4000L) != 0) {
                MutableLiveData<String> port = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.port
                    port = systemCreatorViewModel.getPort();
                }
                // Slot 14 follows the port LiveData; the value goes to editPort only under
                // 0xa4000, so port focus changes never rewrite the typed port.
                updateLiveDataRegistration(14, port);
                portValue = port != null ? port.getValue() : null;
            }
            else {
                portValue = null;
            }
            if ((dirtyFlags & 0xa8000L) != 0) {
                MutableLiveData<String> fullInputUsername = null;
                if (systemCreatorViewModel != null) {
                    // read viewModel.fullInputUsername
                    fullInputUsername = systemCreatorViewModel.getFullInputUsername();
                }
                // Slot 15 follows fullInputUsername, closing the loop with the username inverse
                // listener.
                updateLiveDataRegistration(15, fullInputUsername);
                fullInputUsernameValue = fullInputUsername != null ? fullInputUsername.getValue() : null;
            }
            else {
                fullInputUsernameValue = null;
            }
        }
        else {
            // Nothing shared with the main view model is dirty. Every value gets a neutral
            // default, and none of the write blocks guarded by 0xa... masks runs.
            passwordFieldFocusListener = null;
            editModeVisibility = 0;
            apiVersionValue = null;
            usernameFieldFocusListener = null;
            hideKeyboardListener = null;
            portFieldFocusListener = null;
            doneButtonListener = null;
            addressFieldFocusListener = null;
            dividerEditVisibility = 0;
            dividerVisibility = 0;
            certificateIdButtonClickListener = null;
            requiredFieldSetValue = false;
            progressOngoingBoxed = null;
            progressOngoing = null;
            systemNameValue = null;
            serverVersionValue = null;
            errorTextValue = null;
            fullInputUsernameValue = null;
            portValue = null;
            fullInputPasswordValue = null;
            credentialsInputVisibility = 0;
            fullInputVisibility = 0;
            addressValue = null;
            mainTitle = null;
            progressOngoingValue = false;
            systemNameTitleVisibility = 0;
            systemInfoTitleVisibility = 0;
            certificateIdTitleVisibility = 0;
            progressWheelVisibility = 0;
            inputEnabled = false;
        }
        // the done button is only enabled when the required fields are set and nothing is in progress
        boolean btnDoneEnabled;
        // Runs only when requiredFieldSet was true in this pass. It re-reads progressOngoing,
        // keeps slot 10 on that LiveData, and repeats the derived bit choices from above. With no
        // view model it falls back to the earlier local and boxed value, which gives false.
        if ((dirtyFlags & 0x800000L) != 0) {
            MutableLiveData<Boolean> progressOngoingForButton = systemCreatorViewModel != null
                    ? systemCreatorViewModel.getProgressOngoing() : progressOngoing;
            updateLiveDataRegistration(10, progressOngoingForButton);
            progressOngoingValue = ViewDataBinding.safeUnbox(progressOngoingForButton != null
                    ? progressOngoingForButton.getValue() : progressOngoingBoxed);
            if ((dirtyFlags & 0xa1400L) != 0) {
                if (progressOngoingValue) {
                        dirtyFlags |= 0x2000200000L;
                }
                else {
                        dirtyFlags |= 0x1000100000L;
                }
            }
            if ((dirtyFlags & 0xa0408L) != 0) {
                if (progressOngoingValue) {
                        dirtyFlags |= 0x202000000L;
                }
                else {
                        dirtyFlags |= 0x101000000L;
                }
            }
            if ((dirtyFlags & 0xa0402L) != 0) {
                if (progressOngoingValue) {
                        dirtyFlags |= 0x8020000000L;
                }
                else {
                        dirtyFlags |= 0x4010000000L;
                }
            }
            if ((dirtyFlags & 0xa0401L) != 0) {
                if (progressOngoingValue) {
                        dirtyFlags |= 0x2020000000000L;
                }
                else {
                        dirtyFlags |= 0x1010000000000L;
                }
            }
            if ((dirtyFlags & 0xa0400L) != 0) {
                dirtyFlags |= progressOngoingValue ? 0x8000200000000000L : 0x4000100000000000L;
            }
            // With the required fields set, the button is enabled only while nothing is in
            // progress.
            btnDoneEnabled = !progressOngoingValue;
        }
        else {
            btnDoneEnabled = false;
        }
        // Final gate. For example, required true and progress false leaves it enabled; progress
        // true disables it; required false or null disables it whatever the progress. If the group
        // was not dirty, the value is unused, because setEnabled below has the same guard.
        if ((dirtyFlags & 0xa0410L) == 0 || !requiredFieldSetValue) {
            btnDoneEnabled = false;
        }
        int addressTitleColor;
        int editAddressColor;
        // Entered only through the idle address bits set above, so a stored focus state is read
        // only when no progress is running.
        if ((dirtyFlags & 0x1010000000000L) != 0) {
            MutableLiveData<Boolean> addressFieldHasFocus = null;
            if (systemCreatorViewModel != null) {
                // read viewModel.addressFieldHasFocus
                addressFieldHasFocus = systemCreatorViewModel.getAddressFieldHasFocus();
            }
            // Slot 0 follows the address focus LiveData, so each focus change sets 0x1 and
            // re-enters this path.
            updateLiveDataRegistration(0, addressFieldHasFocus);
            boolean addressHasFocus = ViewDataBinding.safeUnbox(addressFieldHasFocus != null ? addressFieldHasFocus.getValue() : null);
            if ((dirtyFlags & 0x1000000000000L) != 0) {
                dirtyFlags |= addressHasFocus ? 0x20000000000000L : 0x10000000000000L;
            }
            if ((dirtyFlags & 0x10000000000L) != 0) {
                dirtyFlags |= addressHasFocus ? 0x80000000000000L : 0x40000000000000L;
            }
            if ((dirtyFlags & 0x1000000000000L) != 0) {
                // The focused field text uses field_focused; otherwise it uses field_has_input.
                editAddressColor = getColorFromResource(this.editAddress,
                        addressHasFocus ? R.color.field_focused : R.color.field_has_input);
            }
            else {
                editAddressColor = 0;
            }
            if ((dirtyFlags & 0x10000000000L) != 0) {
                // The focused label uses field_focused; otherwise the label returns to
                // app_secondary_text.
                addressTitleColor = getColorFromResource(this.addressTitle,
                        addressHasFocus ? R.color.field_focused : R.color.app_secondary_text);
            }
            else {
                addressTitleColor = 0;
            }
        }
        else {
            editAddressColor = 0;
            addressTitleColor = 0;
        }
        int passwordTitleColor;
        int editPassColor;
        if ((dirtyFlags & 0x4010000000L) != 0) {
            MutableLiveData<Boolean> passwordFieldHasFocus = null;
            if (systemCreatorViewModel != null) {
                // read viewModel.passwordFieldHasFocus
                passwordFieldHasFocus = systemCreatorViewModel.getPasswordFieldHasFocus();
            }
            // Slot 1 follows password focus; same color rules as the address group.
            updateLiveDataRegistration(1, passwordFieldHasFocus);
            boolean passwordHasFocus = ViewDataBinding.safeUnbox(passwordFieldHasFocus != null ? passwordFieldHasFocus.getValue() : null);
            if ((dirtyFlags & 0x10000000L) != 0) {
                dirtyFlags |= passwordHasFocus ? 0x800000000L : 0x400000000L;
            }
            if ((dirtyFlags & 0x10000000L) != 0) {
                passwordTitleColor = getColorFromResource(this.passwordTitle,
                        passwordHasFocus ? R.color.field_focused : R.color.app_secondary_text);
            }
            else {
                passwordTitleColor = 0;
            }
            if ((dirtyFlags & 0x4000000000L) != 0) {
                editPassColor = getColorFromResource(this.editPass,
                        passwordHasFocus ? R.color.field_focused : R.color.field_has_input);
            }
            else {
                editPassColor = 0;
            }
        }
        else {
            passwordTitleColor = 0;
            editPassColor = 0;
        }
        int portTitleColor;
        int editPortColor;
        if ((dirtyFlags & 0x101000000L) != 0) {
            MutableLiveData<Boolean> portFieldHasFocus = null;
            if (systemCreatorViewModel != null) {
                // read viewModel.portFieldHasFocus
                portFieldHasFocus = systemCreatorViewModel.getPortFieldHasFocus();
            }
            // Slot 3 follows port focus; same color rules.
            updateLiveDataRegistration(3, portFieldHasFocus);
            boolean portHasFocus = ViewDataBinding.safeUnbox(portFieldHasFocus != null ? portFieldHasFocus.getValue() : null);
            if ((dirtyFlags & 0x1000000L) != 0) {
                dirtyFlags |= portHasFocus ? 0x80000000000L : 0x40000000000L;
            }
            if ((dirtyFlags & 0x1000000L) != 0) {
                portTitleColor = getColorFromResource(this.portTitle,
                        portHasFocus ? R.color.field_focused : R.color.app_secondary_text);
            }
            else {
                portTitleColor = 0;
            }
            if ((dirtyFlags & 0x100000000L) != 0) {
                editPortColor = getColorFromResource(this.editPort,
                        portHasFocus ? R.color.field_focused : R.color.field_has_input);
            }
            else {
                editPortColor = 0;
            }
        }
        else {
            portTitleColor = 0;
            editPortColor = 0;
        }
        int usernameTitleColor;
        int editUsernameColor;
        if ((dirtyFlags & 0x1000100000L) != 0) {
            MutableLiveData<Boolean> usernameFieldHasFocus = null;
            if (systemCreatorViewModel != null) {
                // read viewModel.usernameFieldHasFocus
                usernameFieldHasFocus = systemCreatorViewModel.getUsernameFieldHasFocus();
            }
            // Slot 12 follows username focus; same color rules.
            updateLiveDataRegistration(12, usernameFieldHasFocus);
            boolean usernameHasFocus = ViewDataBinding.safeUnbox(usernameFieldHasFocus != null ? usernameFieldHasFocus.getValue() : null);
            if ((dirtyFlags & 0x100000L) != 0) {
                editUsernameColor = getColorFromResource(this.editUsername,
                        usernameHasFocus ? R.color.field_focused : R.color.field_has_input);
            }
            else {
                editUsernameColor = 0;
            }
            if ((dirtyFlags & 0x1000000000L) != 0) {
                usernameTitleColor = getColorFromResource(this.usernameTitle,
                        usernameHasFocus ? R.color.field_focused : R.color.app_secondary_text);
            }
            else {
                usernameTitleColor = 0;
            }
        }
        else {
            usernameTitleColor = 0;
            editUsernameColor = 0;
        }
        String btnText;
        // Read from a plain getter only when progress is false and the progress group is dirty; in
        // every other case the button text below is null.
        if ((dirtyFlags & 0x4000000000000000L) != 0 && systemCreatorViewModel != null) {
            // read viewModel.btnText
            btnText = systemCreatorViewModel.getBtnText();
        }
        else {
            btnText = null;
        }
        // while progress is ongoing the fields show their unfocused colors
        long usernameColorFlags = dirtyFlags & 0xa1400L;
        // When idle, the focus-based colors computed above are kept. When the group is not dirty,
        // the zeros are never applied, because the setTextColor block below tests the same value.
        if (usernameColorFlags != 0) {
            if (progressOngoingValue) {
                editUsernameColor = getColorFromResource(this.editUsername, R.color.field_has_input);
                usernameTitleColor = getColorFromResource(this.usernameTitle, R.color.app_secondary_text);
            }
        }
        else {
            usernameTitleColor = 0;
            editUsernameColor = 0;
        }
        // Same rule for the port label and field, keyed on mask 0xa0408.
        long portColorFlags = dirtyFlags & 0xa0408L;
        if (portColorFlags != 0) {
            if (progressOngoingValue) {
                portTitleColor = getColorFromResource(this.portTitle, R.color.app_secondary_text);
                editPortColor = getColorFromResource(this.editPort, R.color.field_has_input);
            }
        }
        else {
            portTitleColor = 0;
            editPortColor = 0;
        }
        // Same rule for the password pair, keyed on mask 0xa0402.
        long passwordColorFlags = dirtyFlags & 0xa0402L;
        if (passwordColorFlags != 0) {
            if (progressOngoingValue) {
                passwordTitleColor = getColorFromResource(this.passwordTitle, R.color.app_secondary_text);
                editPassColor = getColorFromResource(this.editPass, R.color.field_has_input);
            }
        }
        else {
            passwordTitleColor = 0;
            editPassColor = 0;
        }
        // Same rule for the address pair, keyed on mask 0xa0401.
        long addressColorFlags = dirtyFlags & 0xa0401L;
        if (addressColorFlags != 0) {
            if (progressOngoingValue) {
                addressTitleColor = getColorFromResource(this.addressTitle, R.color.app_secondary_text);
                editAddressColor = getColorFromResource(this.editAddress, R.color.field_has_input);
            }
        }
        else {
            editAddressColor = 0;
            addressTitleColor = 0;
        }
        long progressFlags = dirtyFlags & 0xa0400L;
        String btnDoneText;
        if (progressFlags != 0) {
            // The button shows no label while progress is ongoing, so only the progress wheel
            // indicates activity.
            btnDoneText = progressOngoingValue ? null : btnText;
        }
        else {
            btnDoneText = null;
        }

        // Each color write uses the same mask that chose the color, so a color is applied only in
        // a pass that computed it.
        if (addressColorFlags != 0) {
            this.addressTitle.setTextColor(addressTitleColor);
            this.editAddress.setTextColor(editAddressColor);
        }
        if ((dirtyFlags & 0xa0200L) != 0) {
            TextViewBindingAdapter.setText(this.apiVersion, apiVersionValue);
        }
        if ((dirtyFlags & 0xa0410L) != 0) {
            // Applied in every pass where the required-fields or progress group is dirty, using
            // the value from the gate above.
            this.btnDone.setEnabled(btnDoneEnabled);
        }
        // Listeners, dividers, edit-mode container and titles are rewritten only when the view
        // model is swapped or everything is invalidated, matching when they were read.
        if ((dirtyFlags & 0xa0000L) != 0) {
            this.btnDone.setOnClickListener(doneButtonListener);
            this.certificateIdTitle.setOnClickListener(certificateIdButtonClickListener);
            this.divider.setVisibility(dividerVisibility);
            this.dividerEdit.setVisibility(dividerEditVisibility);
            this.editAddress.setOnFocusChangeListener(addressFieldFocusListener);
            this.editPass.setOnFocusChangeListener(passwordFieldFocusListener);
            this.editPort.setOnFocusChangeListener(portFieldFocusListener);
            this.editUsername.setOnFocusChangeListener(usernameFieldFocusListener);
            this.inputFieldsContainer.setOnClickListener(hideKeyboardListener);
            this.mboundView4.setVisibility(editModeVisibility);
            TextViewBindingAdapter.setText(this.systemInfoTitle, mainTitle);
            this.systemInfoTitle.setVisibility(systemInfoTitleVisibility);
            this.systemNameTitle.setVisibility(systemNameTitleVisibility);
        }
        if (progressFlags != 0) {
            // During progress the inputs lose enabled, focusable and touch-focusable state
            // together, so none of them can take focus or input. These states are restored when
            // progress ends.
            TextViewBindingAdapter.setText(this.btnDone, btnDoneText);
            this.editAddress.setEnabled(inputEnabled);
            this.editAddress.setFocusable(inputEnabled);
            this.editAddress.setFocusableInTouchMode(inputEnabled);
            this.editPass.setEnabled(inputEnabled);
            this.editPass.setFocusable(inputEnabled);
            this.editPass.setFocusableInTouchMode(inputEnabled);
            this.editPort.setEnabled(inputEnabled);
            this.editPort.setFocusable(inputEnabled);
            this.editPort.setFocusableInTouchMode(inputEnabled);
            this.editUsername.setEnabled(inputEnabled);
            this.editUsername.setFocusable(inputEnabled);
            this.editUsername.setFocusableInTouchMode(inputEnabled);
            this.loginProgressWheel.setVisibility(progressWheelVisibility);
            // The credentials-only custom views are disabled with the same flag as the four
            // EditTexts.
            this.systemPasswordEditText.setEnabled(inputEnabled);
            this.systemPasswordEditText.setFocusable(inputEnabled);
            this.systemPasswordEditText.setFocusableInTouchMode(inputEnabled);
            this.systemUsernameEditText.setEnabled(inputEnabled);
            this.systemUsernameEditText.setFocusable(inputEnabled);
            this.systemUsernameEditText.setFocusableInTouchMode(inputEnabled);
        }
        if ((dirtyFlags & 0xa2000L) != 0) {
            this.certificateIdTitle.setVisibility(certificateIdTitleVisibility);
        }
        if ((dirtyFlags & 0xa0040L) != 0) {
            TextViewBindingAdapter.setText(this.editAddress, addressValue);
        }
        // Only the full-refresh bit installs these watchers, so this happens once at construction
        // and again on any later invalidateAll. After that, each edit to the four fields calls the
        // matching inverse listener.
        if ((dirtyFlags & 0x80000L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editAddress, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editAddressandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPass, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPassandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPort, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPortandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editUsername, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editUsernameandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xa0020L) != 0) {
            // All four full-input views share one visibility, and mboundView22 always gets the
            // opposite.
            this.editAddressLayout.setVisibility(fullInputVisibility);
            this.editPortLayout.setVisibility(fullInputVisibility);
            this.mboundView16.setVisibility(fullInputVisibility);
            this.mboundView19.setVisibility(fullInputVisibility);
            this.mboundView22.setVisibility(credentialsInputVisibility);
        }
        if ((dirtyFlags & 0xa0080L) != 0) {
            // Rewrites editPass only when its LiveData or the view model changed, not when its
            // focus color changes.
            TextViewBindingAdapter.setText(this.editPass, fullInputPasswordValue);
        }
        if (passwordColorFlags != 0) {
            this.editPass.setTextColor(editPassColor);
            this.passwordTitle.setTextColor(passwordTitleColor);
        }
        if ((dirtyFlags & 0xa4000L) != 0) {
            TextViewBindingAdapter.setText(this.editPort, portValue);
        }
        if (portColorFlags != 0) {
            this.editPort.setTextColor(editPortColor);
            this.portTitle.setTextColor(portTitleColor);
        }
        if ((dirtyFlags & 0xa8000L) != 0) {
            TextViewBindingAdapter.setText(this.editUsername, fullInputUsernameValue);
        }
        if (usernameColorFlags != 0) {
            this.editUsername.setTextColor(editUsernameColor);
            this.usernameTitle.setTextColor(usernameTitleColor);
        }
        if ((dirtyFlags & 0xa0800L) != 0) {
            TextViewBindingAdapter.setText(this.errorText, errorTextValue);
        }
        if ((dirtyFlags & 0xa0100L) != 0) {
            TextViewBindingAdapter.setText(this.serverVersion, serverVersionValue);
        }
        if ((dirtyFlags & 0xa0004L) != 0) {
            TextViewBindingAdapter.setText(this.systemNameTitle, systemNameValue);
        }
        // Passes the password-field model on when it is replaced (0x40000) or on full refresh; a
        // null model is passed through unchanged.
        if ((dirtyFlags & 0xc0000L) != 0) {
            this.systemPasswordEditText.setPasswordViewModel(viewModelCredentialsOnlyPasswordFieldViewModel);
        }
        // Same pattern for the username-field model on bits 0x10000 or 0x80000.
        if ((dirtyFlags & 0x90000L) != 0) {
            this.systemUsernameEditText.setUsernameViewModel(viewModelCredentialsOnlyUsernameFieldViewModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Both dirty words start as all ones, but the constructor's invalidateAll replaces them with
     * 0x80000 and 0 before the first pass. Bits are only added under synchronized(this) and
     * cleared in executeBindings.
     */
    private  long mDirtyFlags_1 = 0xffffffffffffffffL;
}
