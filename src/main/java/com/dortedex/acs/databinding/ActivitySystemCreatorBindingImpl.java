/*
 * Keeps the system-creator screen's views in step with a SystemCreatorActivityViewModel in both
 * directions. Observable booleans and LiveData values on the view model set bits in a dirty mask
 * through onFieldChange; executeBindings later takes that mask once, re-reads only the values
 * whose bits are set, and pushes them into text, colors, icons, visibility, focus listeners and
 * the done button's enabled state. Six inverse listeners run the other way, copying what the user
 * types in the edit fields back into the view model's address, port, username and password
 * LiveData. The view model arrives through setSystemCreatorViewModel or setVariable; until then
 * each value falls back to null or false, and each view gets the matching fallback choice.
 */
package com.dortedex.acs.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.create.SystemCreatorActivityViewModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the six views that the parent binding does not expose, six inverse listeners and the dirty
 * mask. Reads and writes of the mask happen under this object's monitor, while the view updates in
 * executeBindings run outside the lock on the local snapshot.
 */
public class ActivitySystemCreatorBindingImpl extends ActivitySystemCreatorBinding  {

    /**
     * No included layouts are merged into this one, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that carry no binding expression to their slot in the bindings array, so
     * mapBindings still finds them; they take slots 27 to 32, after the 27 slots (0 to 26) of
     * views that do carry expressions.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each put pairs a resource id with a fixed index that the private constructor casts at
        // (27 toolbar, 28 button layout, 29 input container, 30 shimmer, 31 and 32 version
        // titles), so changing an index here without the matching cast hands the parent the wrong
        // view or throws ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topToolbar, 27);
        sViewsWithIds.put(R.id.btn_layout, 28);
        sViewsWithIds.put(R.id.input_fields_container, 29);
        sViewsWithIds.put(R.id.shimmer_container, 30);
        sViewsWithIds.put(R.id.api_version_title, 31);
        sViewsWithIds.put(R.id.server_version_title, 32);
    }
    // views
    @NonNull
    private final View mboundView10;
    /**
     * mboundView17 is shown only when isRemoteSystem is false or null, as are mboundView20 and
     * mboundView9; mboundView10 and mboundView23 follow the opposite rule.
     */
    @NonNull
    private final RelativeLayout mboundView17;
    /**
     * Same visibility rule as mboundView17: visible unless isRemoteSystem is true.
     */
    @NonNull
    private final RelativeLayout mboundView20;
    /**
     * Visible only when isRemoteSystem holds true, the same as mboundView10.
     */
    @NonNull
    private final RelativeLayout mboundView23;
    /**
     * Visible only when isInEditMode holds true; null counts as false and hides it.
     */
    @NonNull
    private final ConstraintLayout mboundView6;
    /**
     * Hidden when isRemoteSystem is true and shown otherwise, the opposite of mboundView10.
     */
    @NonNull
    private final View mboundView9;
    // inverse binding listeners
    private InverseBindingListener addressTextWatcher = new InverseBindingListener() {
        // Fires after each edit of editAddress through the text watcher installed in
        // executeBindings, and copies the field's current string into the view model's address. If
        // the view model or its address LiveData is null, the edit is dropped and nothing is
        // stored. Because setValue notifies the binding, the text comes back into editAddress on
        // the next pass, where the library's setText skips text that already matches, so no edit
        // loop forms.
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.address.getValue()
            //         is mSystemCreatorViewModel.address.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editAddress);
            // localize variables for thread safety
            // mSystemCreatorViewModel.address != null
            boolean mSystemCreatorViewModelAddressJavaLangObjectNull = false;
            // mSystemCreatorViewModel.address
            MutableLiveData<String> mSystemCreatorViewModelAddress = null;
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;

            // The one boolean is reused for two checks, first the view model and then the LiveData
            // it returns; both must be non-null before setValue runs.
            mSystemCreatorViewModelAddressJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelAddressJavaLangObjectNull) {

                mSystemCreatorViewModelAddress = mSystemCreatorViewModel.getAddress();

                // A view model whose getAddress returns null is allowed; typed text is then kept
                // only in the view.
                mSystemCreatorViewModelAddressJavaLangObjectNull = (mSystemCreatorViewModelAddress) != (null);
                if (mSystemCreatorViewModelAddressJavaLangObjectNull) {

                    // Text watchers fire on the main thread, which setValue requires. An active
                    // binding observer is told right away, which sets bit 0x100 (local id 8) and
                    // schedules a rebind.
                    mSystemCreatorViewModelAddress.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Writes editPass text into password. systemPasswordTextWatcher below writes the same LiveData
     * from the other password field, so both inputs share one stored value.
     */
    private InverseBindingListener passwordTextWatcher = new InverseBindingListener() {
        // Same shape as the address listener: read the text, check the view model and then its
        // password LiveData, and only then store.
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.password.getValue()
            //         is mSystemCreatorViewModel.password.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editPass);
            // localize variables for thread safety
            // mSystemCreatorViewModel.password
            MutableLiveData<String> mSystemCreatorViewModelPassword = null;
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;
            // mSystemCreatorViewModel.password != null
            boolean mSystemCreatorViewModelPasswordJavaLangObjectNull = false;

            // Example: typing "x" into an empty editPass gives callbackArg_0 = "x"; with both
            // checks passing, password becomes "x", bit 0x20000 is set, and the next
            // executeBindings writes "x" into both editPass and systemPasswordEditText.
            mSystemCreatorViewModelPasswordJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelPasswordJavaLangObjectNull) {

                mSystemCreatorViewModelPassword = mSystemCreatorViewModel.getPassword();

                mSystemCreatorViewModelPasswordJavaLangObjectNull = (mSystemCreatorViewModelPassword) != (null);
                if (mSystemCreatorViewModelPasswordJavaLangObjectNull) {

                    mSystemCreatorViewModelPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Stores editPort text into port as the raw String. No number parsing or range check happens
     * here, so empty or non-digit text reaches the view model unchanged.
     */
    private InverseBindingListener portTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.port.getValue()
            //         is mSystemCreatorViewModel.port.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editPort);
            // localize variables for thread safety
            // mSystemCreatorViewModel.port != null
            boolean mSystemCreatorViewModelPortJavaLangObjectNull = false;
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;
            // mSystemCreatorViewModel.port
            MutableLiveData<String> mSystemCreatorViewModelPort = null;

            // A null view model or null port LiveData makes the edit a no-op, the same as in the
            // other listeners.
            mSystemCreatorViewModelPortJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelPortJavaLangObjectNull) {

                mSystemCreatorViewModelPort = mSystemCreatorViewModel.getPort();

                mSystemCreatorViewModelPortJavaLangObjectNull = (mSystemCreatorViewModelPort) != (null);
                if (mSystemCreatorViewModelPortJavaLangObjectNull) {

                    // Setting port sets bit 0x40000 (local id 18), and the 0x340000 block then
                    // writes the value back into editPort.
                    mSystemCreatorViewModelPort.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Pairs with systemUsernameTextWatcher: both write username, and a change from either field is
     * copied into the other by the 0x302000 block of executeBindings.
     */
    private InverseBindingListener usernameTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.username.getValue()
            //         is mSystemCreatorViewModel.username.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editUsername);
            // localize variables for thread safety
            // mSystemCreatorViewModel.username
            MutableLiveData<String> mSystemCreatorViewModelUsername = null;
            // mSystemCreatorViewModel.username != null
            boolean mSystemCreatorViewModelUsernameJavaLangObjectNull = false;
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;

            // Checks the view model first, because getUsername cannot be called on null.
            mSystemCreatorViewModelUsernameJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelUsernameJavaLangObjectNull) {

                mSystemCreatorViewModelUsername = mSystemCreatorViewModel.getUsername();

                mSystemCreatorViewModelUsernameJavaLangObjectNull = (mSystemCreatorViewModelUsername) != (null);
                if (mSystemCreatorViewModelUsernameJavaLangObjectNull) {

                    // Setting username sets bit 0x2000 (local id 13), which refreshes both
                    // username fields on the next pass.
                    mSystemCreatorViewModelUsername.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Writes systemPasswordEditText text into the same password LiveData that editPass uses, so
     * the last field edited decides the stored password.
     */
    private InverseBindingListener systemPasswordTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.password.getValue()
            //         is mSystemCreatorViewModel.password.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(systemPasswordEditText);
            // localize variables for thread safety
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;
            // mSystemCreatorViewModel.password
            MutableLiveData<String> mSystemCreatorViewModelPassword = null;
            // mSystemCreatorViewModel.password != null
            boolean mSystemCreatorViewModelPasswordJavaLangObjectNull = false;

            // With no view model bound, the typed text stays only in the view and is not stored.
            mSystemCreatorViewModelPasswordJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelPasswordJavaLangObjectNull) {

                mSystemCreatorViewModelPassword = mSystemCreatorViewModel.getPassword();

                mSystemCreatorViewModelPasswordJavaLangObjectNull = (mSystemCreatorViewModelPassword) != (null);
                if (mSystemCreatorViewModelPasswordJavaLangObjectNull) {

                    mSystemCreatorViewModelPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Writes systemUsernameEditText text into username, shared with editUsername through
     * usernameTextWatcher.
     */
    private InverseBindingListener systemUsernameTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mSystemCreatorViewModel.username.getValue()
            //         is mSystemCreatorViewModel.username.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(systemUsernameEditText);
            // localize variables for thread safety
            // mSystemCreatorViewModel
            SystemCreatorActivityViewModel mSystemCreatorViewModel = ActivitySystemCreatorBindingImpl.this.mSystemCreatorViewModel;
            // mSystemCreatorViewModel.username != null
            boolean mSystemCreatorViewModelUsernameJavaLangObjectNull = false;
            // mSystemCreatorViewModel.username
            MutableLiveData<String> mSystemCreatorViewModelUsername = null;

            // Like the other listeners, both the view model and its username LiveData must be
            // non-null before the value is stored.
            mSystemCreatorViewModelUsernameJavaLangObjectNull = (mSystemCreatorViewModel) != (null);
            if (mSystemCreatorViewModelUsernameJavaLangObjectNull) {

                mSystemCreatorViewModelUsername = mSystemCreatorViewModel.getUsername();

                mSystemCreatorViewModelUsernameJavaLangObjectNull = (mSystemCreatorViewModelUsername) != (null);
                if (mSystemCreatorViewModelUsernameJavaLangObjectNull) {

                    mSystemCreatorViewModelUsername.setValue(callbackArg_0);
                }
            }
        }
    };

    // dirty flag
    private long mDirtyFlags = -1;
    /**
     * Second mask word, cleared together with mDirtyFlags and checked by hasPendingBindings. Bit
     * layout of mDirtyFlags: 0x1 through 0x80000 are the 20 observed values in onFieldChange order
     * (local ids 0 to 19), 0x100000 is the view-model reference and 0x200000 is a full
     * invalidation. Higher bits are only set on executeBindings' local copy, to record which
     * branch of a condition was taken.
     */
    private long mDirtyFlags_1 = -1;

    /**
     * Scans root for 33 view slots: the views carrying expressions, at indices 0 to 26, plus the
     * six id-mapped views in sViewsWithIds. The resulting array goes to the private constructor.
     */
    public ActivitySystemCreatorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 20, the count of local observable ids that onFieldChange dispatches, and the views
     * the parent binding keeps as named fields. The cast order must match the parent constructor's
     * parameter order exactly.
     */
    private ActivitySystemCreatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 20
            , (TextView) bindings[12]
            , (TextView) bindings[7]
            , (TextView) bindings[31]
            , (Button) bindings[2]
            , (RelativeLayout) bindings[28]
            , (RelativeLayout) bindings[0]
            , (TextInputEditText) bindings[13]
            , (RelativeLayout) bindings[11]
            , (EditText) bindings[22]
            , (EditText) bindings[16]
            , (RelativeLayout) bindings[14]
            , (EditText) bindings[19]
            , (TextView) bindings[26]
            , (LinearLayout) bindings[29]
            , (ProgressBar) bindings[3]
            , (TextView) bindings[21]
            , (TextView) bindings[15]
            , (TextView) bindings[8]
            , (TextView) bindings[32]
            , (ShimmerFrameLayout) bindings[30]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextInputEditText) bindings[25]
            , (TextInputEditText) bindings[24]
            , (TextView) bindings[1]
            , (Toolbar) bindings[27]
            , (TextView) bindings[18]
            );
        // Setting each tag to null removes the marker tag that mapBindings used to locate the
        // view, so the view's tag is free again.
        this.addressTitle.setTag(null);
        this.apiVersion.setTag(null);
        this.btnDone.setTag(null);
        this.creatorView.setTag(null);
        this.editAddress.setTag(null);
        this.editAddressLayout.setTag(null);
        this.editPass.setTag(null);
        this.editPort.setTag(null);
        this.editPortLayout.setTag(null);
        this.editUsername.setTag(null);
        this.errorText.setTag(null);
        this.loginProgressWheel.setTag(null);
        // The six views not held by the parent are stored in this class's own fields, and their
        // tags are cleared the same way.
        this.mboundView10 = (View) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView17 = (RelativeLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView20 = (RelativeLayout) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView23 = (RelativeLayout) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView6 = (ConstraintLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (View) bindings[9];
        this.mboundView9.setTag(null);
        this.passwordTitle.setTag(null);
        this.portTitle.setTag(null);
        this.serverVersion.setTag(null);
        this.systemInfoText.setTag(null);
        this.systemLoginTitle.setTag(null);
        this.systemPasswordEditText.setTag(null);
        this.systemUsernameEditText.setTag(null);
        this.toolbarTitle.setTag(null);
        this.usernameTitle.setTag(null);
        // setRootTag links root back to this binding, so the binding can later be looked up from
        // its root view.
        setRootTag(root);
        // Marks everything dirty and schedules the first executeBindings, so the views get their
        // fallback values and text watchers even before a view model is set.
        invalidateAll();
    }

    /**
     * Setting only 0x200000 is enough, because every mask tested in executeBindings includes that
     * bit. Any partial bits are replaced, since a full pass covers them anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200000L;
                // The second word is cleared as well, so hasPendingBindings reflects only the new
                // full-invalidation bit.
                mDirtyFlags_1 = 0x0L;
        }
        // Runs after the lock is released; requestRebind schedules executeBindings rather than
        // calling it inline.
        requestRebind();
    }

    /**
     * Returns true when either mask word has any bit set, which means a change arrived since the
     * last executeBindings cleared them.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags_1 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only variable id 36, the same id that setSystemCreatorViewModel passes to
     * notifyPropertyChanged. Any other id returns false, so the caller knows the variable does not
     * belong to this layout; a non-view-model object under id 36 throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (36 == variableId) {
            setSystemCreatorViewModel((SystemCreatorActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before bit 0x100000 is set, so the next pass reads the new model. That
     * bit makes every block in executeBindings re-read its value and re-register its observer,
     * which moves listeners off the old model's observables. Passing null is allowed:
     * registrations are dropped and the views take their null or false choices.
     */
    @Override
    public void setSystemCreatorViewModel(@Nullable SystemCreatorActivityViewModel SystemCreatorViewModel) {
        this.mSystemCreatorViewModel = SystemCreatorViewModel;
        synchronized(this) {
            // The bit is set under the lock so it cannot be lost to a concurrent
            // snapshot-and-clear in executeBindings.
            mDirtyFlags |= 0x100000L;
        }
        // Tells property-change callbacks registered on this binding that variable 36 changed; the
        // rebind itself is requested on the next line.
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    /**
     * Dispatches a change from a registered observable by its local id, the first argument given
     * to updateRegistration or updateLiveDataRegistration. Ids outside 0 to 19 return false,
     * meaning no rebind is needed. The unchecked casts depend on each id being registered only
     * with the type its handler expects.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Each case's handler sets bit 1 << localFieldId. For example, id 8 (address) sets
            // 0x100 and id 19 (isRemoteSystem) sets 0x80000.
            case 0 :
                return onChangeSystemCreatorViewModelAddressFieldHasFocus((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSystemCreatorViewModelMainTitle((MutableLiveData<SpannableString>) object, fieldId);
            case 2 :
                return onChangeSystemCreatorViewModelPasswordFieldHasFocus((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeSystemCreatorViewModelSystemName((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeSystemCreatorViewModelPortFieldHasFocus((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeSystemCreatorViewModelProgressOnGoing((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeSystemCreatorViewModelRequiredFieldSet((MediatorLiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeSystemCreatorViewModelOnlyShowCredentialsInput((MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeSystemCreatorViewModelAddress((MutableLiveData<String>) object, fieldId);
            case 9 :
                return onChangeSystemCreatorViewModelServerVersion((MutableLiveData<String>) object, fieldId);
            case 10 :
                return onChangeSystemCreatorViewModelIsInEditMode((MutableLiveData<Boolean>) object, fieldId);
            case 11 :
                return onChangeSystemCreatorViewModelApiVersion((MutableLiveData<String>) object, fieldId);
            case 12 :
                return onChangeSystemCreatorViewModelErrorText((MutableLiveData<String>) object, fieldId);
            case 13 :
                return onChangeSystemCreatorViewModelUsername((MutableLiveData<String>) object, fieldId);
            case 14 :
                return onChangeSystemCreatorViewModelUsernameFieldHasFocus((ObservableBoolean) object, fieldId);
            case 15 :
                return onChangeSystemCreatorViewModelBtnText((MutableLiveData<String>) object, fieldId);
            case 16 :
                return onChangeSystemCreatorViewModelTitle((MutableLiveData<String>) object, fieldId);
            case 17 :
                return onChangeSystemCreatorViewModelPassword((MutableLiveData<String>) object, fieldId);
            case 18 :
                return onChangeSystemCreatorViewModelPort((MutableLiveData<String>) object, fieldId);
            case 19 :
                return onChangeSystemCreatorViewModelIsRemoteSystem((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * These handlers react only to fieldId 0, the library's id for a change of the whole value,
     * which is what ObservableBoolean.set and LiveData updates report. Returning true makes the
     * base class schedule a rebind; other field ids return false and are ignored.
     */
    private boolean onChangeSystemCreatorViewModelAddressFieldHasFocus(ObservableBoolean SystemCreatorViewModelAddressFieldHasFocus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 re-reads mainTitle, which becomes the text of systemInfoText.
     */
    private boolean onChangeSystemCreatorViewModelMainTitle(MutableLiveData<SpannableString> SystemCreatorViewModelMainTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives four values: passwordTitle and editPass colors, plus systemPasswordEditText's
     * icon and tint.
     */
    private boolean onChangeSystemCreatorViewModelPasswordFieldHasFocus(ObservableBoolean SystemCreatorViewModelPasswordFieldHasFocus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 re-reads systemName, which sets systemLoginTitle's text and the visibility of it and
     * systemInfoText.
     */
    private boolean onChangeSystemCreatorViewModelSystemName(MutableLiveData<String> SystemCreatorViewModelSystemName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 recolors portTitle and editPort.
     */
    private boolean onChangeSystemCreatorViewModelPortFieldHasFocus(ObservableBoolean SystemCreatorViewModelPortFieldHasFocus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 re-reads progressOnGoing, which sets loginProgressWheel's visibility and also
     * decides whether the button text is shown.
     */
    private boolean onChangeSystemCreatorViewModelProgressOnGoing(ObservableBoolean SystemCreatorViewModelProgressOnGoing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 re-reads requiredFieldSet, which sets whether btnDone is enabled.
     */
    private boolean onChangeSystemCreatorViewModelRequiredFieldSet(MediatorLiveData<Boolean> SystemCreatorViewModelRequiredFieldSet, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 switches the visibility of editAddressLayout and editPortLayout.
     */
    private boolean onChangeSystemCreatorViewModelOnlyShowCredentialsInput(MutableLiveData<Boolean> SystemCreatorViewModelOnlyShowCredentialsInput, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 is set by outside changes and also by addressTextWatcher writing back what the
     * user typed.
     */
    private boolean onChangeSystemCreatorViewModelAddress(MutableLiveData<String> SystemCreatorViewModelAddress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 refreshes the serverVersion text.
     */
    private boolean onChangeSystemCreatorViewModelServerVersion(MutableLiveData<String> SystemCreatorViewModelServerVersion, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 sets mboundView6's visibility.
     */
    private boolean onChangeSystemCreatorViewModelIsInEditMode(MutableLiveData<Boolean> SystemCreatorViewModelIsInEditMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x800 refreshes the apiVersion text.
     */
    private boolean onChangeSystemCreatorViewModelApiVersion(MutableLiveData<String> SystemCreatorViewModelApiVersion, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x1000 refreshes errorText.
     */
    private boolean onChangeSystemCreatorViewModelErrorText(MutableLiveData<String> SystemCreatorViewModelErrorText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 is set when either username field is edited, as well as by outside changes.
     */
    private boolean onChangeSystemCreatorViewModelUsername(MutableLiveData<String> SystemCreatorViewModelUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4000 drives editUsername and usernameTitle colors, plus systemUsernameEditText's icon
     * and tint.
     */
    private boolean onChangeSystemCreatorViewModelUsernameFieldHasFocus(ObservableBoolean SystemCreatorViewModelUsernameFieldHasFocus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8000 has no block of its own. It is part of the 0x308020 progress mask, so a btnText
     * change re-reads progressOnGoing first, and that result decides whether the text is read.
     */
    private boolean onChangeSystemCreatorViewModelBtnText(MutableLiveData<String> SystemCreatorViewModelBtnText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10000 refreshes toolbarTitle.
     */
    private boolean onChangeSystemCreatorViewModelTitle(MutableLiveData<String> SystemCreatorViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20000 is set by outside changes and by both password text watchers.
     */
    private boolean onChangeSystemCreatorViewModelPassword(MutableLiveData<String> SystemCreatorViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40000 refreshes editPort's text.
     */
    private boolean onChangeSystemCreatorViewModelPort(MutableLiveData<String> SystemCreatorViewModelPort, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80000 switches the five remote-dependent views.
     */
    private boolean onChangeSystemCreatorViewModelIsRemoteSystem(MutableLiveData<Boolean> SystemCreatorViewModelIsRemoteSystem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the binding's rebind schedule. It snapshots and clears the mask, then, for each
     * group whose mask meets the snapshot, re-reads one view-model value, re-registers its
     * observer and derives view values. Last it applies only the derived values whose bits are
     * set. Every group mask includes 0x300000, so a new view model or a full invalidation
     * refreshes every group.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this pass sets a
        // fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            mDirtyFlags_1 = 0;
        }
        // localize variables for thread safety
        // mSystemCreatorViewModel
        SystemCreatorActivityViewModel systemCreatorViewModel = mSystemCreatorViewModel;
        // mSystemCreatorViewModel.addressFieldHasFocus
        ObservableBoolean systemCreatorViewModelAddressFieldHasFocus = null;
        // mSystemCreatorViewModel.addressFieldHasFocus.get()
        boolean systemCreatorViewModelAddressFieldHasFocusGet = false;
        // mSystemCreatorViewModel.mainTitle
        MutableLiveData<SpannableString> systemCreatorViewModelMainTitle = null;
        // mSystemCreatorViewModel.mainTitle.getValue()
        SpannableString systemCreatorViewModelMainTitleGetValue = null;
        // mSystemCreatorViewModel.addressFieldFocusListener
        View.OnFocusChangeListener systemCreatorViewModelAddressFieldFocusListener = null;
        // mSystemCreatorViewModel.usernameFieldFocusListener
        View.OnFocusChangeListener systemCreatorViewModelUsernameFieldFocusListener = null;
        // mSystemCreatorViewModel.passwordFieldFocusListener
        View.OnFocusChangeListener systemCreatorViewModelPasswordFieldFocusListener = null;
        // mSystemCreatorViewModel.portFieldFocusListener
        View.OnFocusChangeListener systemCreatorViewModelPortFieldFocusListener = null;
        // mSystemCreatorViewModel.passwordFieldHasFocus
        ObservableBoolean systemCreatorViewModelPasswordFieldHasFocus = null;
        // mSystemCreatorViewModel.passwordFieldHasFocus.get()
        boolean systemCreatorViewModelPasswordFieldHasFocusGet = false;
        // mSystemCreatorViewModel.systemName
        MutableLiveData<String> systemCreatorViewModelSystemName = null;
        // mSystemCreatorViewModel.systemName.getValue()
        String systemCreatorViewModelSystemNameGetValue = null;
        // mSystemCreatorViewModel.portFieldHasFocus
        ObservableBoolean systemCreatorViewModelPortFieldHasFocus = null;
        // mSystemCreatorViewModel.portFieldHasFocus.get()
        boolean systemCreatorViewModelPortFieldHasFocusGet = false;
        // mSystemCreatorViewModel.progressOnGoing
        ObservableBoolean systemCreatorViewModelProgressOnGoing = null;
        // mSystemCreatorViewModel.progressOnGoing.get()
        boolean systemCreatorViewModelProgressOnGoingGet = false;
        // mSystemCreatorViewModel.requiredFieldSet
        MediatorLiveData<Boolean> systemCreatorViewModelRequiredFieldSet = null;
        // safeUnbox(mSystemCreatorViewModel.requiredFieldSet.getValue())
        boolean systemCreatorViewModelRequiredFieldSetGetValue = false;
        // mSystemCreatorViewModel.onlyShowCredentialsInput
        MutableLiveData<Boolean> systemCreatorViewModelOnlyShowCredentialsInput = null;
        // mSystemCreatorViewModel.address
        MutableLiveData<String> systemCreatorViewModelAddress = null;
        // mSystemCreatorViewModel.address.getValue()
        String systemCreatorViewModelAddressGetValue = null;
        // mSystemCreatorViewModel.serverVersion
        MutableLiveData<String> systemCreatorViewModelServerVersion = null;
        // mSystemCreatorViewModel.serverVersion.getValue()
        String systemCreatorViewModelServerVersionGetValue = null;
        // mSystemCreatorViewModel.isInEditMode
        MutableLiveData<Boolean> systemCreatorViewModelIsInEditMode = null;
        // mSystemCreatorViewModel.apiVersion
        MutableLiveData<String> systemCreatorViewModelApiVersion = null;
        // mSystemCreatorViewModel.apiVersion.getValue()
        String systemCreatorViewModelApiVersionGetValue = null;
        // mSystemCreatorViewModel.errorText
        MutableLiveData<String> systemCreatorViewModelErrorText = null;
        // mSystemCreatorViewModel.errorText.getValue()
        String systemCreatorViewModelErrorTextGetValue = null;
        // mSystemCreatorViewModel.username
        MutableLiveData<String> systemCreatorViewModelUsername = null;
        // mSystemCreatorViewModel.username.getValue()
        String systemCreatorViewModelUsernameGetValue = null;
        // mSystemCreatorViewModel.usernameFieldHasFocus
        ObservableBoolean systemCreatorViewModelUsernameFieldHasFocus = null;
        // mSystemCreatorViewModel.usernameFieldHasFocus.get()
        boolean systemCreatorViewModelUsernameFieldHasFocusGet = false;
        // mSystemCreatorViewModel.btnText
        MutableLiveData<String> systemCreatorViewModelBtnText = null;
        // mSystemCreatorViewModel.btnText.getValue()
        String systemCreatorViewModelBtnTextGetValue = null;
        // mSystemCreatorViewModel.title
        MutableLiveData<String> systemCreatorViewModelTitle = null;
        // mSystemCreatorViewModel.title.getValue()
        String systemCreatorViewModelTitleGetValue = null;
        // mSystemCreatorViewModel.password
        MutableLiveData<String> systemCreatorViewModelPassword = null;
        // mSystemCreatorViewModel.password.getValue()
        String systemCreatorViewModelPasswordGetValue = null;
        // mSystemCreatorViewModel.port
        MutableLiveData<String> systemCreatorViewModelPort = null;
        // mSystemCreatorViewModel.port.getValue()
        String systemCreatorViewModelPortGetValue = null;
        // mSystemCreatorViewModel.isRemoteSystem
        MutableLiveData<Boolean> systemCreatorViewModelIsRemoteSystem = null;
        // mSystemCreatorViewModelAddressFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
        int systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedAppSecondaryText = 0;
        // mSystemCreatorViewModelAddressFieldHasFocusGet ? @color/field_focused : @color/field_has_input
        int systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedFieldHasInput = 0;
        // mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
        int systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedAppSecondaryText = 0;
        // mSystemCreatorViewModelPasswordFieldHasFocusGet ? @drawable/ic_padlock_focused : @drawable/ic_padlock
        Drawable systemCreatorViewModelPasswordFieldHasFocusGetIcPadlockFocusedIcPadlock = null;
        // mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/field_no_input
        int systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldNoInput = 0;
        // mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/field_has_input
        int systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldHasInput = 0;
        // mSystemCreatorViewModel.systemName.getValue() != null ? View.VISIBLE : View.GONE
        int systemCreatorViewModelSystemNameGetValueNullViewVISIBLEViewGONE = 0;
        // mSystemCreatorViewModel.systemName.getValue() != null ? View.GONE : View.VISIBLE
        int systemCreatorViewModelSystemNameGetValueNullViewGONEViewVISIBLE = 0;
        // mSystemCreatorViewModelPortFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
        int systemCreatorViewModelPortFieldHasFocusGetFieldFocusedAppSecondaryText = 0;
        // mSystemCreatorViewModelPortFieldHasFocusGet ? @color/field_focused : @color/field_has_input
        int systemCreatorViewModelPortFieldHasFocusGetFieldFocusedFieldHasInput = 0;
        // mSystemCreatorViewModelProgressOnGoingGet ? View.VISIBLE : View.GONE
        int systemCreatorViewModelProgressOnGoingGetViewVISIBLEViewGONE = 0;
        // mSystemCreatorViewModelOnlyShowCredentialsInputGetValue ? View.GONE : View.VISIBLE
        int systemCreatorViewModelOnlyShowCredentialsInputGetValueViewGONEViewVISIBLE = 0;
        // mSystemCreatorViewModelIsInEditModeGetValue ? View.VISIBLE : View.GONE
        int systemCreatorViewModelIsInEditModeGetValueViewVISIBLEViewGONE = 0;
        // mSystemCreatorViewModelUsernameFieldHasFocusGet ? @drawable/ic_user_focused : @drawable/ic_user
        Drawable systemCreatorViewModelUsernameFieldHasFocusGetIcUserFocusedIcUser = null;
        // mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/field_no_input
        int systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldNoInput = 0;
        // mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/field_has_input
        int systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldHasInput = 0;
        // mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
        int systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedAppSecondaryText = 0;
        // mSystemCreatorViewModelIsRemoteSystemGetValue ? View.VISIBLE : View.GONE
        int systemCreatorViewModelIsRemoteSystemGetValueViewVISIBLEViewGONE = 0;
        // mSystemCreatorViewModelIsRemoteSystemGetValue ? View.GONE : View.VISIBLE
        int systemCreatorViewModelIsRemoteSystemGetValueViewGONEViewVISIBLE = 0;

        // 0x3fffff covers the 22 low bits: the 20 observed values, the view model and full
        // invalidation. The higher branch bits are only added below, so this single test guards
        // all value reads.
        if ((dirtyFlags & 0x3fffffL) != 0) {

            // Reads addressFieldHasFocus (local id 0) and picks two colors: when focused,
            // field_focused for both views; otherwise app_secondary_text for addressTitle and
            // field_has_input for editAddress. With no view model or no observable the boolean
            // stays false, giving the unfocused colors.
            if ((dirtyFlags & 0x300001L) != 0) {
                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.addressFieldHasFocus
                        systemCreatorViewModelAddressFieldHasFocus = systemCreatorViewModel.getAddressFieldHasFocus();
                    }
                    // Registering with a null observable removes any listener left on id 0 from a
                    // previous view model.
                    updateRegistration(0, systemCreatorViewModelAddressFieldHasFocus);

                    if (systemCreatorViewModelAddressFieldHasFocus != null) {
                        // read mSystemCreatorViewModel.addressFieldHasFocus.get()
                        systemCreatorViewModelAddressFieldHasFocusGet = systemCreatorViewModelAddressFieldHasFocus.get();
                    }
                // The branch bits record the chosen color pair only in the local copy; they are
                // never written back to mDirtyFlags.
                if((dirtyFlags & 0x300001L) != 0) {
                    if(systemCreatorViewModelAddressFieldHasFocusGet) {
                            dirtyFlags |= 0x80000000000L;
                            dirtyFlags |= 0x800000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000000L;
                            dirtyFlags |= 0x400000000000L;
                    }
                }

                // read mSystemCreatorViewModelAddressFieldHasFocusGet ? @color/field_focused : @color/field_has_input
                systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedFieldHasInput = ((systemCreatorViewModelAddressFieldHasFocusGet) ? (getColorFromResource(editAddress, R.color.field_focused)) : (getColorFromResource(editAddress, R.color.field_has_input)));
                // read mSystemCreatorViewModelAddressFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
                systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedAppSecondaryText = ((systemCreatorViewModelAddressFieldHasFocusGet) ? (getColorFromResource(addressTitle, R.color.field_focused)) : (getColorFromResource(addressTitle, R.color.app_secondary_text)));
            }
            // mainTitle is a LiveData of SpannableString, so the value keeps its spans when
            // applied to systemInfoText. A missing model or LiveData leaves it null, which shows
            // empty text.
            if ((dirtyFlags & 0x300002L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.mainTitle
                        systemCreatorViewModelMainTitle = systemCreatorViewModel.getMainTitle();
                    }
                    // LiveData registrations deliver changes only while the binding has a
                    // lifecycle owner, as the data binding library requires.
                    updateLiveDataRegistration(1, systemCreatorViewModelMainTitle);

                    if (systemCreatorViewModelMainTitle != null) {
                        // read mSystemCreatorViewModel.mainTitle.getValue()
                        systemCreatorViewModelMainTitleGetValue = systemCreatorViewModelMainTitle.getValue();
                    }
            }
            // The four focus listeners are plain getters that nothing observes. They are refreshed
            // only when the view model changes or on full invalidation, never on a field change.
            if ((dirtyFlags & 0x300000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.portFieldFocusListener
                        systemCreatorViewModelPortFieldFocusListener = systemCreatorViewModel.getPortFieldFocusListener();
                        // read mSystemCreatorViewModel.usernameFieldFocusListener
                        systemCreatorViewModelUsernameFieldFocusListener = systemCreatorViewModel.getUsernameFieldFocusListener();
                        // read mSystemCreatorViewModel.passwordFieldFocusListener
                        systemCreatorViewModelPasswordFieldFocusListener = systemCreatorViewModel.getPasswordFieldFocusListener();
                        // read mSystemCreatorViewModel.addressFieldFocusListener
                        systemCreatorViewModelAddressFieldFocusListener = systemCreatorViewModel.getAddressFieldFocusListener();
                    }
            }
            // One focus boolean drives four values: passwordTitle color, editPass text color, the
            // padlock icon on systemPasswordEditText and that field's background tint. Unfocused,
            // the tint uses field_no_input rather than field_has_input.
            if ((dirtyFlags & 0x300004L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.passwordFieldHasFocus
                        systemCreatorViewModelPasswordFieldHasFocus = systemCreatorViewModel.getPasswordFieldHasFocus();
                    }
                    // Local id 2 now points at the current model's observable, or at nothing when
                    // the model is null.
                    updateRegistration(2, systemCreatorViewModelPasswordFieldHasFocus);

                    if (systemCreatorViewModelPasswordFieldHasFocus != null) {
                        // read mSystemCreatorViewModel.passwordFieldHasFocus.get()
                        systemCreatorViewModelPasswordFieldHasFocusGet = systemCreatorViewModelPasswordFieldHasFocus.get();
                    }
                    // Sets four branch bits for the focused case and four for the unfocused case,
                    // one per derived value.
                    if((dirtyFlags & 0x300004L) != 0) {
                        if(systemCreatorViewModelPasswordFieldHasFocusGet) {
                                dirtyFlags |= 0x80000000L;
                                dirtyFlags |= 0x20000000000L;
                                dirtyFlags |= 0x80000000000000L;
                                dirtyFlags |= 0x2000000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x40000000L;
                                dirtyFlags |= 0x10000000000L;
                                dirtyFlags |= 0x40000000000000L;
                                dirtyFlags |= 0x1000000000000000L;
                        }
                    }

                    // read mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
                    systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedAppSecondaryText = ((systemCreatorViewModelPasswordFieldHasFocusGet) ? (getColorFromResource(passwordTitle, R.color.field_focused)) : (getColorFromResource(passwordTitle, R.color.app_secondary_text)));
                    // read mSystemCreatorViewModelPasswordFieldHasFocusGet ? @drawable/ic_padlock_focused : @drawable/ic_padlock
                    systemCreatorViewModelPasswordFieldHasFocusGetIcPadlockFocusedIcPadlock = AppCompatResources.getDrawable(systemPasswordEditText.getContext(), (systemCreatorViewModelPasswordFieldHasFocusGet) ? (R.drawable.ic_padlock_focused) : (R.drawable.ic_padlock));
                    // read mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/field_no_input
                    systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldNoInput = ((systemCreatorViewModelPasswordFieldHasFocusGet) ? (getColorFromResource(systemPasswordEditText, R.color.field_focused)) : (getColorFromResource(systemPasswordEditText, R.color.field_no_input)));
                    // read mSystemCreatorViewModelPasswordFieldHasFocusGet ? @color/field_focused : @color/field_has_input
                    systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldHasInput = ((systemCreatorViewModelPasswordFieldHasFocusGet) ? (getColorFromResource(editPass, R.color.field_focused)) : (getColorFromResource(editPass, R.color.field_has_input)));
            }
            // Only whether systemName is null matters for visibility: any non-null name shows
            // systemLoginTitle and hides systemInfoText, while null does the reverse. With no view
            // model, systemName is null, so systemInfoText is shown.
            if ((dirtyFlags & 0x300008L) != 0) {
                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.systemName
                        systemCreatorViewModelSystemName = systemCreatorViewModel.getSystemName();
                    }
                    // Re-registering on id 3 moves the observer to the current model's systemName
                    // LiveData.
                    updateLiveDataRegistration(3, systemCreatorViewModelSystemName);

                    if (systemCreatorViewModelSystemName != null) {
                        // read mSystemCreatorViewModel.systemName.getValue()
                        systemCreatorViewModelSystemNameGetValue = systemCreatorViewModelSystemName.getValue();
                    }

                // read mSystemCreatorViewModel.systemName.getValue() != null
                boolean systemCreatorViewModelSystemNameGetValueNull = (systemCreatorViewModelSystemNameGetValue) != (null);
                // Records which visibility pair was chosen in the local branch bits.
                if((dirtyFlags & 0x300008L) != 0) {
                    if(systemCreatorViewModelSystemNameGetValueNull) {
                            dirtyFlags |= 0x200000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000000L;
                    }
                }
                if((dirtyFlags & 0x300008L) != 0) {
                        // Sets 0x400000 when the name is present and 0x800000 when it is null,
                        // recording the condition itself rather than either visibility choice.
                        dirtyFlags |= !systemCreatorViewModelSystemNameGetValueNull ? 0x800000L : 0x400000L;
                }

                // read mSystemCreatorViewModel.systemName.getValue() != null ? View.VISIBLE : View.GONE
                systemCreatorViewModelSystemNameGetValueNullViewVISIBLEViewGONE = ((systemCreatorViewModelSystemNameGetValueNull) ? (View.VISIBLE) : (View.GONE));
                // read mSystemCreatorViewModel.systemName.getValue() != null ? View.GONE : View.VISIBLE
                systemCreatorViewModelSystemNameGetValueNullViewGONEViewVISIBLE = ((systemCreatorViewModelSystemNameGetValueNull) ? (View.GONE) : (View.VISIBLE));
            }
            // Port focus follows the address pattern: focused gives field_focused to portTitle and
            // editPort; unfocused gives app_secondary_text to the title and field_has_input to the
            // field.
            if ((dirtyFlags & 0x300010L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.portFieldHasFocus
                        systemCreatorViewModelPortFieldHasFocus = systemCreatorViewModel.getPortFieldHasFocus();
                    }
                    // Re-registering on id 4 drops the old model's port focus observable after a
                    // model swap.
                    updateRegistration(4, systemCreatorViewModelPortFieldHasFocus);

                    if (systemCreatorViewModelPortFieldHasFocus != null) {
                        // read mSystemCreatorViewModel.portFieldHasFocus.get()
                        systemCreatorViewModelPortFieldHasFocusGet = systemCreatorViewModelPortFieldHasFocus.get();
                    }
                    if((dirtyFlags & 0x300010L) != 0) {
                        if(systemCreatorViewModelPortFieldHasFocusGet) {
                                dirtyFlags |= 0x800000000L;
                                dirtyFlags |= 0x20000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x400000000L;
                                dirtyFlags |= 0x10000000000000L;
                        }
                    }

                    // read mSystemCreatorViewModelPortFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
                    systemCreatorViewModelPortFieldHasFocusGetFieldFocusedAppSecondaryText = ((systemCreatorViewModelPortFieldHasFocusGet) ? (getColorFromResource(portTitle, R.color.field_focused)) : (getColorFromResource(portTitle, R.color.app_secondary_text)));
                    // read mSystemCreatorViewModelPortFieldHasFocusGet ? @color/field_focused : @color/field_has_input
                    systemCreatorViewModelPortFieldHasFocusGetFieldFocusedFieldHasInput = ((systemCreatorViewModelPortFieldHasFocusGet) ? (getColorFromResource(editPort, R.color.field_focused)) : (getColorFromResource(editPort, R.color.field_has_input)));
            }
            // The mask adds 0x8000 (btnText) to the progress bits, so a btnText change also
            // re-reads progressOnGoing. The result then decides whether btnText is read at all.
            if ((dirtyFlags & 0x308020L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.progressOnGoing
                        systemCreatorViewModelProgressOnGoing = systemCreatorViewModel.getProgressOnGoing();
                    }
                    // Local id 5 follows the current model's progressOnGoing, so a set() on it
                    // reaches bit 0x20.
                    updateRegistration(5, systemCreatorViewModelProgressOnGoing);

                    if (systemCreatorViewModelProgressOnGoing != null) {
                        // read mSystemCreatorViewModel.progressOnGoing.get()
                        systemCreatorViewModelProgressOnGoingGet = systemCreatorViewModelProgressOnGoing.get();
                    }
                    if((dirtyFlags & 0x308020L) != 0) {
                        // 0x20000000 marks progress as ongoing; 0x10000000 marks it idle and is
                        // the bit tested before btnText is read.
                        if(systemCreatorViewModelProgressOnGoingGet) {
                                dirtyFlags |= 0x20000000L;
                        }
                        else {
                                dirtyFlags |= 0x10000000L;
                        }
                    }
                    // These branch bits are set only when progress itself, the model or a full
                    // invalidation is dirty, not for a btnText-only change.
                    if((dirtyFlags & 0x300020L) != 0) {
                        if(systemCreatorViewModelProgressOnGoingGet) {
                                dirtyFlags |= 0x8000000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x4000000000000000L;
                        }
                    }

                    // read mSystemCreatorViewModelProgressOnGoingGet ? View.VISIBLE : View.GONE
                    systemCreatorViewModelProgressOnGoingGetViewVISIBLEViewGONE = (((dirtyFlags & 0x300020L) != 0) && !systemCreatorViewModelProgressOnGoingGet) ? (View.GONE) : (View.VISIBLE);
            }
            // safeUnbox turns a null or unset Boolean into false, so btnDone stays disabled until
            // the mediator publishes true.
            if ((dirtyFlags & 0x300040L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.requiredFieldSet
                        systemCreatorViewModelRequiredFieldSet = systemCreatorViewModel.getRequiredFieldSet();
                    }
                    // Local id 6 is a MediatorLiveData, registered the same way as any other
                    // LiveData.
                    updateLiveDataRegistration(6, systemCreatorViewModelRequiredFieldSet);

                    // read safeUnbox(mSystemCreatorViewModel.requiredFieldSet.getValue())
                    systemCreatorViewModelRequiredFieldSetGetValue = ViewDataBinding.safeUnbox(systemCreatorViewModelRequiredFieldSet != null ? systemCreatorViewModelRequiredFieldSet.getValue() : null);
                if((dirtyFlags & 0x300040L) != 0) {
                    if(systemCreatorViewModelRequiredFieldSetGetValue) {
                            dirtyFlags |= 0x8000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000000L;
                    }
                }
            }
            // A value of true hides both editAddressLayout and editPortLayout; null or false shows
            // them.
            if ((dirtyFlags & 0x300080L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.onlyShowCredentialsInput
                        systemCreatorViewModelOnlyShowCredentialsInput = systemCreatorViewModel.getOnlyShowCredentialsInput();
                    }
                    // Re-registering on id 7 keeps this toggle tied to the current model.
                    updateLiveDataRegistration(7, systemCreatorViewModelOnlyShowCredentialsInput);

                    // read safeUnbox(mSystemCreatorViewModel.onlyShowCredentialsInput.getValue())
                    boolean systemCreatorViewModelOnlyShowCredentialsInputGetValue = ViewDataBinding.safeUnbox(systemCreatorViewModelOnlyShowCredentialsInput != null ? systemCreatorViewModelOnlyShowCredentialsInput.getValue() : null);
                if((dirtyFlags & 0x300080L) != 0) {
                    if(systemCreatorViewModelOnlyShowCredentialsInputGetValue) {
                            dirtyFlags |= 0x2000000000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000000000L;
                    }
                }

                // read mSystemCreatorViewModelOnlyShowCredentialsInputGetValue ? View.GONE : View.VISIBLE
                systemCreatorViewModelOnlyShowCredentialsInputGetValueViewGONEViewVISIBLE = ((systemCreatorViewModelOnlyShowCredentialsInputGetValue) ? (View.GONE) : (View.VISIBLE));
            }
            // The address value read here is written into editAddress later. Writing back the text
            // the user just typed does not change the field, because setText skips matching text.
            if ((dirtyFlags & 0x300100L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.address
                        systemCreatorViewModelAddress = systemCreatorViewModel.getAddress();
                    }
                    updateLiveDataRegistration(8, systemCreatorViewModelAddress);

                    if (systemCreatorViewModelAddress != null) {
                        // read mSystemCreatorViewModel.address.getValue()
                        systemCreatorViewModelAddressGetValue = systemCreatorViewModelAddress.getValue();
                    }
            }
            // A null serverVersion shows as empty text in the serverVersion view.
            if ((dirtyFlags & 0x300200L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.serverVersion
                        systemCreatorViewModelServerVersion = systemCreatorViewModel.getServerVersion();
                    }
                    updateLiveDataRegistration(9, systemCreatorViewModelServerVersion);

                    if (systemCreatorViewModelServerVersion != null) {
                        // read mSystemCreatorViewModel.serverVersion.getValue()
                        systemCreatorViewModelServerVersionGetValue = systemCreatorViewModelServerVersion.getValue();
                    }
            }
            // mboundView6 is shown only for true; null counts as false and hides it.
            if ((dirtyFlags & 0x300400L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.isInEditMode
                        systemCreatorViewModelIsInEditMode = systemCreatorViewModel.isInEditMode();
                    }
                    // Registered on id 10, which sets bit 0x400 when the edit-mode flag changes.
                    updateLiveDataRegistration(10, systemCreatorViewModelIsInEditMode);

                    // read safeUnbox(mSystemCreatorViewModel.isInEditMode.getValue())
                    boolean systemCreatorViewModelIsInEditModeGetValue = ViewDataBinding.safeUnbox(systemCreatorViewModelIsInEditMode != null ? systemCreatorViewModelIsInEditMode.getValue() : null);
                if((dirtyFlags & 0x300400L) != 0) {
                    if(systemCreatorViewModelIsInEditModeGetValue) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }

                // read mSystemCreatorViewModelIsInEditModeGetValue ? View.VISIBLE : View.GONE
                systemCreatorViewModelIsInEditModeGetValueViewVISIBLEViewGONE = ((systemCreatorViewModelIsInEditModeGetValue) ? (View.VISIBLE) : (View.GONE));
            }
            // apiVersion is read and applied on its own bit, 0x800, independent of serverVersion.
            if ((dirtyFlags & 0x300800L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.apiVersion
                        systemCreatorViewModelApiVersion = systemCreatorViewModel.getApiVersion();
                    }
                    updateLiveDataRegistration(11, systemCreatorViewModelApiVersion);

                    if (systemCreatorViewModelApiVersion != null) {
                        // read mSystemCreatorViewModel.apiVersion.getValue()
                        systemCreatorViewModelApiVersionGetValue = systemCreatorViewModelApiVersion.getValue();
                    }
            }
            // Whatever errorText holds, null included, replaces the errorText view's content on
            // the next apply.
            if ((dirtyFlags & 0x301000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.errorText
                        systemCreatorViewModelErrorText = systemCreatorViewModel.getErrorText();
                    }
                    updateLiveDataRegistration(12, systemCreatorViewModelErrorText);

                    if (systemCreatorViewModelErrorText != null) {
                        // read mSystemCreatorViewModel.errorText.getValue()
                        systemCreatorViewModelErrorTextGetValue = systemCreatorViewModelErrorText.getValue();
                    }
            }
            // The username read here feeds both editUsername and systemUsernameEditText.
            if ((dirtyFlags & 0x302000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.username
                        systemCreatorViewModelUsername = systemCreatorViewModel.getUsername();
                    }
                    updateLiveDataRegistration(13, systemCreatorViewModelUsername);

                    if (systemCreatorViewModelUsername != null) {
                        // read mSystemCreatorViewModel.username.getValue()
                        systemCreatorViewModelUsernameGetValue = systemCreatorViewModelUsername.getValue();
                    }
            }
            // One focus boolean drives four values: editUsername and usernameTitle colors, the
            // user icon on systemUsernameEditText and that field's tint. Unfocused, the tint uses
            // field_no_input.
            if ((dirtyFlags & 0x304000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.usernameFieldHasFocus
                        systemCreatorViewModelUsernameFieldHasFocus = systemCreatorViewModel.getUsernameFieldHasFocus();
                    }
                    // Re-registering on id 14 moves the focus observer to the current model.
                    updateRegistration(14, systemCreatorViewModelUsernameFieldHasFocus);

                    if (systemCreatorViewModelUsernameFieldHasFocus != null) {
                        // read mSystemCreatorViewModel.usernameFieldHasFocus.get()
                        systemCreatorViewModelUsernameFieldHasFocusGet = systemCreatorViewModelUsernameFieldHasFocus.get();
                    }
                    // As in the password group, four branch bits record the focused or unfocused
                    // choice for each derived value.
                    if((dirtyFlags & 0x304000L) != 0) {
                        if(systemCreatorViewModelUsernameFieldHasFocusGet) {
                                dirtyFlags |= 0x2000000L;
                                dirtyFlags |= 0x2000000000L;
                                dirtyFlags |= 0x200000000000000L;
                                dirtyFlags |= 0x800000000000000L;
                        }
                        else {
                                dirtyFlags |= 0x1000000L;
                                dirtyFlags |= 0x1000000000L;
                                dirtyFlags |= 0x100000000000000L;
                                dirtyFlags |= 0x400000000000000L;
                        }
                    }

                    // read mSystemCreatorViewModelUsernameFieldHasFocusGet ? @drawable/ic_user_focused : @drawable/ic_user
                    systemCreatorViewModelUsernameFieldHasFocusGetIcUserFocusedIcUser = AppCompatResources.getDrawable(systemUsernameEditText.getContext(), (systemCreatorViewModelUsernameFieldHasFocusGet) ? (R.drawable.ic_user_focused) : (R.drawable.ic_user));
                    // read mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/field_no_input
                    systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldNoInput = ((systemCreatorViewModelUsernameFieldHasFocusGet) ? (getColorFromResource(systemUsernameEditText, R.color.field_focused)) : (getColorFromResource(systemUsernameEditText, R.color.field_no_input)));
                    // read mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/field_has_input
                    systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldHasInput = ((systemCreatorViewModelUsernameFieldHasFocusGet) ? (getColorFromResource(editUsername, R.color.field_focused)) : (getColorFromResource(editUsername, R.color.field_has_input)));
                    // read mSystemCreatorViewModelUsernameFieldHasFocusGet ? @color/field_focused : @color/app_secondary_text
                    systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedAppSecondaryText = ((systemCreatorViewModelUsernameFieldHasFocusGet) ? (getColorFromResource(usernameTitle, R.color.field_focused)) : (getColorFromResource(usernameTitle, R.color.app_secondary_text)));
            }
            // The title value becomes toolbarTitle's text; null leaves the title empty.
            if ((dirtyFlags & 0x310000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.title
                        systemCreatorViewModelTitle = systemCreatorViewModel.getTitle();
                    }
                    updateLiveDataRegistration(16, systemCreatorViewModelTitle);

                    if (systemCreatorViewModelTitle != null) {
                        // read mSystemCreatorViewModel.title.getValue()
                        systemCreatorViewModelTitleGetValue = systemCreatorViewModelTitle.getValue();
                    }
            }
            // One password read serves both password fields, so they stay identical after each
            // pass.
            if ((dirtyFlags & 0x320000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.password
                        systemCreatorViewModelPassword = systemCreatorViewModel.getPassword();
                    }
                    // Re-registering on id 17 keeps the password observer on the current model.
                    updateLiveDataRegistration(17, systemCreatorViewModelPassword);

                    if (systemCreatorViewModelPassword != null) {
                        // read mSystemCreatorViewModel.password.getValue()
                        systemCreatorViewModelPasswordGetValue = systemCreatorViewModelPassword.getValue();
                    }
            }
            // Port is kept as a String end to end, so whatever the model holds is shown as is.
            if ((dirtyFlags & 0x340000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.port
                        systemCreatorViewModelPort = systemCreatorViewModel.getPort();
                    }
                    // Re-registering on id 18 keeps the port observer on the current model.
                    updateLiveDataRegistration(18, systemCreatorViewModelPort);

                    if (systemCreatorViewModelPort != null) {
                        // read mSystemCreatorViewModel.port.getValue()
                        systemCreatorViewModelPortGetValue = systemCreatorViewModelPort.getValue();
                    }
            }
            // When true, shows mboundView10 and mboundView23 and hides mboundView9, mboundView17
            // and mboundView20; false or null flips all five. Both visibility values come from the
            // one unboxed flag, so they always disagree.
            if ((dirtyFlags & 0x380000L) != 0) {

                    if (systemCreatorViewModel != null) {
                        // read mSystemCreatorViewModel.isRemoteSystem
                        systemCreatorViewModelIsRemoteSystem = systemCreatorViewModel.isRemoteSystem();
                    }
                    // Local id 19 follows the current model's isRemoteSystem LiveData.
                    updateLiveDataRegistration(19, systemCreatorViewModelIsRemoteSystem);

                // read safeUnbox(mSystemCreatorViewModel.isRemoteSystem.getValue())
                boolean systemCreatorViewModelIsRemoteSystemGetValue = ViewDataBinding.safeUnbox(systemCreatorViewModelIsRemoteSystem != null ? systemCreatorViewModelIsRemoteSystem.getValue() : null);
                // Branch bits 0x200000000 and 0x8000000000 mark remote; 0x100000000 and
                // 0x4000000000 mark not remote.
                if((dirtyFlags & 0x380000L) != 0) {
                    if(systemCreatorViewModelIsRemoteSystemGetValue) {
                            dirtyFlags |= 0x200000000L;
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                            dirtyFlags |= 0x4000000000L;
                    }
                }

                // read mSystemCreatorViewModelIsRemoteSystemGetValue ? View.GONE : View.VISIBLE
                systemCreatorViewModelIsRemoteSystemGetValueViewGONEViewVISIBLE = systemCreatorViewModelIsRemoteSystemGetValue ? View.GONE : View.VISIBLE;
                // read mSystemCreatorViewModelIsRemoteSystemGetValue ? View.VISIBLE : View.GONE
                systemCreatorViewModelIsRemoteSystemGetValueViewVISIBLEViewGONE = systemCreatorViewModelIsRemoteSystemGetValue ? View.VISIBLE : View.GONE;
            }
        }
        // the button text is only read while no progress is ongoing
        if ((dirtyFlags & 0x10000000L) != 0) {

                // Reached only when the progress group ran and found progress false, which set
                // 0x10000000. While progress is ongoing, btnText is neither read nor re-registered
                // in this pass.
                if (systemCreatorViewModel != null) {
                    // read mSystemCreatorViewModel.btnText
                    systemCreatorViewModelBtnText = systemCreatorViewModel.getBtnText();
                }
                // Registering here routes later btnText changes to local id 15, that is bit
                // 0x8000, which in turn re-runs the progress group.
                updateLiveDataRegistration(15, systemCreatorViewModelBtnText);

                if (systemCreatorViewModelBtnText != null) {
                    // read mSystemCreatorViewModel.btnText.getValue()
                    systemCreatorViewModelBtnTextGetValue = systemCreatorViewModelBtnText.getValue();
                }
        }
        // btnTextDirtyFlags is nonzero whenever the progress group ran. Example: progress turns
        // false, so the snapshot holds 0x20; the progress group sets 0x10000000, btnText is read,
        // btnTextDirtyFlags is 0x20 and the button shows btnText. If progress turns true instead,
        // the text is forced to null, so btnDone has no label while the wheel is visible.
        long btnTextDirtyFlags = dirtyFlags & 0x308020L;
        if (btnTextDirtyFlags == 0 || systemCreatorViewModelProgressOnGoingGet) {
            systemCreatorViewModelBtnTextGetValue = null;
        }

        // From here the values computed above are pushed into views. Each guard repeats its
        // group's mask, so a view is touched only when its source changed.
        if ((dirtyFlags & 0x300001L) != 0) {

            this.addressTitle.setTextColor(systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedAppSecondaryText);
            this.editAddress.setTextColor(systemCreatorViewModelAddressFieldHasFocusGetFieldFocusedFieldHasInput);
        }
        // A null apiVersion shows as empty text.
        if ((dirtyFlags & 0x300800L) != 0) {

            TextViewBindingAdapter.setText(this.apiVersion, systemCreatorViewModelApiVersionGetValue);
        }
        // Applies the unboxed requiredFieldSet; with no model or a null value, btnDone is
        // disabled.
        if ((dirtyFlags & 0x300040L) != 0) {

            this.btnDone.setEnabled(systemCreatorViewModelRequiredFieldSetGetValue);
        }
        // Uses the combined progress and btnText mask, so the null text chosen during progress is
        // applied as well.
        if (btnTextDirtyFlags != 0) {

            TextViewBindingAdapter.setText(this.btnDone, systemCreatorViewModelBtnTextGetValue);
        }
        // Updates editAddress from the model. A value that matches the current text leaves the
        // field and its cursor alone, because setText skips unchanged text.
        if ((dirtyFlags & 0x300100L) != 0) {

            TextViewBindingAdapter.setText(this.editAddress, systemCreatorViewModelAddressGetValue);
        }
        // The same password listener goes to editPass and systemPasswordEditText, and the same
        // username listener to editUsername and systemUsernameEditText, so both fields of each
        // pair report focus to one view-model handler. With a null model all six listeners are
        // cleared.
        if ((dirtyFlags & 0x300000L) != 0) {

            this.editAddress.setOnFocusChangeListener(systemCreatorViewModelAddressFieldFocusListener);
            this.editPass.setOnFocusChangeListener(systemCreatorViewModelPasswordFieldFocusListener);
            this.editPort.setOnFocusChangeListener(systemCreatorViewModelPortFieldFocusListener);
            this.editUsername.setOnFocusChangeListener(systemCreatorViewModelUsernameFieldFocusListener);
            this.systemPasswordEditText.setOnFocusChangeListener(systemCreatorViewModelPasswordFieldFocusListener);
            this.systemUsernameEditText.setOnFocusChangeListener(systemCreatorViewModelUsernameFieldFocusListener);
        }
        // Text watchers are installed only on full invalidation, which the constructor triggers
        // once. The listeners read mSystemCreatorViewModel each time they fire, so a new view
        // model does not need them reinstalled.
        if ((dirtyFlags & 0x200000L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.editAddress, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, addressTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.editPass, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, passwordTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.editPort, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, portTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.editUsername, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, usernameTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.systemPasswordEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, systemPasswordTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.systemUsernameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, systemUsernameTextWatcher);
        }
        // Both layouts share one visibility, so address and port are always shown or hidden
        // together.
        if ((dirtyFlags & 0x300080L) != 0) {

            this.editAddressLayout.setVisibility(systemCreatorViewModelOnlyShowCredentialsInputGetValueViewGONEViewVISIBLE);
            this.editPortLayout.setVisibility(systemCreatorViewModelOnlyShowCredentialsInputGetValueViewGONEViewVISIBLE);
        }
        // Both password fields get the same value, keeping them in step after either one is
        // edited.
        if ((dirtyFlags & 0x320000L) != 0) {

            TextViewBindingAdapter.setText(this.editPass, systemCreatorViewModelPasswordGetValue);
            TextViewBindingAdapter.setText(this.systemPasswordEditText, systemCreatorViewModelPasswordGetValue);
        }
        // Applies the four password-focus values together, since they share bit 0x4.
        if ((dirtyFlags & 0x300004L) != 0) {

            this.editPass.setTextColor(systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldHasInput);
            this.passwordTitle.setTextColor(systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedAppSecondaryText);
            TextViewBindingAdapter.setDrawableStart(this.systemPasswordEditText, systemCreatorViewModelPasswordFieldHasFocusGetIcPadlockFocusedIcPadlock);
            // setBackgroundTintList exists only from API 21, so on older devices the field keeps
            // its default tint while the icon and colors still change.
            if (getBuildSdkInt() >= 21) {

                this.systemPasswordEditText.setBackgroundTintList(Converters.convertColorToColorStateList(systemCreatorViewModelPasswordFieldHasFocusGetFieldFocusedFieldNoInput));
            }
        }
        // Writes the port string into editPort; matching text is skipped, as for the other edit
        // fields.
        if ((dirtyFlags & 0x340000L) != 0) {

            TextViewBindingAdapter.setText(this.editPort, systemCreatorViewModelPortGetValue);
        }
        // Applies the two port-focus colors computed from bit 0x10.
        if ((dirtyFlags & 0x300010L) != 0) {

            this.editPort.setTextColor(systemCreatorViewModelPortFieldHasFocusGetFieldFocusedFieldHasInput);
            this.portTitle.setTextColor(systemCreatorViewModelPortFieldHasFocusGetFieldFocusedAppSecondaryText);
        }
        // Both username fields get the same value, mirroring an edit made in either one.
        if ((dirtyFlags & 0x302000L) != 0) {

            TextViewBindingAdapter.setText(this.editUsername, systemCreatorViewModelUsernameGetValue);
            TextViewBindingAdapter.setText(this.systemUsernameEditText, systemCreatorViewModelUsernameGetValue);
        }
        // Applies the four username-focus values together, since they share bit 0x4000.
        if ((dirtyFlags & 0x304000L) != 0) {

            this.editUsername.setTextColor(systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldHasInput);
            TextViewBindingAdapter.setDrawableStart(this.systemUsernameEditText, systemCreatorViewModelUsernameFieldHasFocusGetIcUserFocusedIcUser);
            this.usernameTitle.setTextColor(systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedAppSecondaryText);
            // The same API 21 limit as for the password field applies to this tint.
            if (getBuildSdkInt() >= 21) {

                this.systemUsernameEditText.setBackgroundTintList(Converters.convertColorToColorStateList(systemCreatorViewModelUsernameFieldHasFocusGetFieldFocusedFieldNoInput));
            }
        }
        // A null errorText clears the view's text rather than leaving the previous message.
        if ((dirtyFlags & 0x301000L) != 0) {

            TextViewBindingAdapter.setText(this.errorText, systemCreatorViewModelErrorTextGetValue);
        }
        // The wheel is updated only when progress itself, the model or a full invalidation is
        // dirty, so a btnText-only change leaves it untouched.
        if ((dirtyFlags & 0x300020L) != 0) {

            this.loginProgressWheel.setVisibility(systemCreatorViewModelProgressOnGoingGetViewVISIBLEViewGONE);
        }
        // Five views switch on the one isRemoteSystem flag: mboundView10 and mboundView23 are
        // shown for true, the other three for false or null.
        if ((dirtyFlags & 0x380000L) != 0) {

            this.mboundView10.setVisibility(systemCreatorViewModelIsRemoteSystemGetValueViewVISIBLEViewGONE);
            this.mboundView17.setVisibility(systemCreatorViewModelIsRemoteSystemGetValueViewGONEViewVISIBLE);
            this.mboundView20.setVisibility(systemCreatorViewModelIsRemoteSystemGetValueViewGONEViewVISIBLE);
            this.mboundView23.setVisibility(systemCreatorViewModelIsRemoteSystemGetValueViewVISIBLEViewGONE);
            this.mboundView9.setVisibility(systemCreatorViewModelIsRemoteSystemGetValueViewGONEViewVISIBLE);
        }
        // The only view driven by isInEditMode.
        if ((dirtyFlags & 0x300400L) != 0) {

            this.mboundView6.setVisibility(systemCreatorViewModelIsInEditModeGetValueViewVISIBLEViewGONE);
        }
        // A null serverVersion shows as empty text.
        if ((dirtyFlags & 0x300200L) != 0) {

            TextViewBindingAdapter.setText(this.serverVersion, systemCreatorViewModelServerVersionGetValue);
        }
        // Applies mainTitle's SpannableString so its spans reach systemInfoText; whether the view
        // is visible is decided separately by systemName.
        if ((dirtyFlags & 0x300002L) != 0) {

            TextViewBindingAdapter.setText(this.systemInfoText, systemCreatorViewModelMainTitleGetValue);
        }
        // systemName controls three things at once: the login title's text and visibility, and
        // systemInfoText's opposite visibility.
        if ((dirtyFlags & 0x300008L) != 0) {

            this.systemInfoText.setVisibility(systemCreatorViewModelSystemNameGetValueNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.systemLoginTitle, systemCreatorViewModelSystemNameGetValue);
            this.systemLoginTitle.setVisibility(systemCreatorViewModelSystemNameGetValueNullViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x310000L) != 0) {

            // toolbarTitle takes the title value on bit 0x10000, independent of every other group.
            TextViewBindingAdapter.setText(this.toolbarTitle, systemCreatorViewModelTitleGetValue);
        }
    }
}
