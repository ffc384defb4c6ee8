/*
 * Binds a system-login layout to a SystemLoginViewModel: it holds the layout's views, observes
 * seven LiveData values of the view model and writes their current values into those views. Each
 * change sets a bit in the dirty mask under the object's lock, and requestRebind then schedules
 * executeBindings. That pass takes a snapshot of the mask, clears it, re-reads only the values
 * whose bits are set and updates only the views that depend on them. Bits 0x1 to 0x40 stand for
 * the observed fields in local-field order, 0x80 for a new view model and 0x100 for a full
 * invalidation. Text typed into the username field flows back into the view model through an
 * inverse listener, and a click on the login button calls requestSystemLogin.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.dortedex.acs.BR;
import com.dortedex.acs.R;

public class FragmentSystemLoginBindingImpl extends FragmentSystemLoginBinding implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout has no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the ids of views that have an id but no bound expression to their slots in the
        // bindings array, 7 to 9, after the root at 0 and the bound views at 1 to 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.login_view_container, 7);
        sViewsWithIds.put(R.id.shimmer_container, 8);
        sViewsWithIds.put(R.id.btn_layout, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * The login button's click listener; it forwards to _internalCallbackOnClick with source id 1,
     * the only callback id this binding creates.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback16;

    public FragmentSystemLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the size of the bindings array that mapBindings fills: slot 0 is the root, 1 to 6
        // are the views with bound expressions and 7 to 9 are the id-only views listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSystemLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed local fields, matching ids 0 to 6 in onFieldChange and
        // updateLiveDataRegistration. Each cast takes a view from a fixed slot, so a layout whose
        // view at that slot has a different type fails here with a ClassCastException.
        super(bindingComponent, root, 7
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.facebook.shimmer.ShimmerFrameLayout) bindings[8]
            , (com.dortedex.acs.ui.PasswordFieldView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            );
        // Each bound view was located through a tag in the layout; the tag is cleared once the
        // reference is held. The id-only views in slots 7 to 9 were found by id and are left
        // alone.
        this.errorText.setTag(null);
        this.loginInButton.setTag(null);
        this.loginProgressWheel.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.systemLoginPasswordEditText.setTag(null);
        this.systemLoginTitle.setTag(null);
        this.systemLoginUsernameEditText.setTag(null);
        // Stores this binding on the root view, so a later lookup of the binding for the same root
        // returns this object.
        setRootTag(root);
        // listeners
        mCallback16 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        // Runs after the field initializers, so the all-ones start value of mDirtyFlags is
        // replaced by the full-invalidation bit 0x100. Every mask that executeBindings tests
        // directly contains that bit, so the first pass sets up every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Any bits it overwrites lose nothing, because 0x100
                // alone already selects every directly tested branch.
                mDirtyFlags = 0x100L;
        }
        // Schedules a binding pass instead of running executeBindings on this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The mask is read under the same lock every writer uses, so a bit set by a LiveData
            // callback on another thread is seen here. It stays non-zero from a change until
            // executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 23 is the only variable id this binding accepts, the same id setLoginViewModel reports
        // through notifyPropertyChanged. Any other id changes nothing and returns false. A value
        // of the wrong type fails in the cast.
        if (23 == variableId) {
            setLoginViewModel((com.dortedex.acs.navigation.manage.login.SystemLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoginViewModel(@Nullable com.dortedex.acs.navigation.manage.login.SystemLoginViewModel LoginViewModel) {
        // The field is written before the bit is set, so the pass scheduled below reads the new
        // model.
        this.mLoginViewModel = LoginViewModel;
        synchronized(this) {
            // 0x80 is in every mask of executeBindings except the one-time listener block. A new
            // or null model therefore refreshes every view and moves each LiveData registration to
            // the new model's fields.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings. Each
        // slot has one handler and one dirty bit, from slot 0 with 0x1 up to slot 6 with 0x40. An
        // unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginViewModelErrorFieldText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeLoginViewModelUsernameFieldText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeLoginViewModelSystemLoginTitle((androidx.lifecycle.MutableLiveData<android.text.SpannableString>) object, fieldId);
            case 3 :
                return onChangeLoginViewModelUsernameFieldHasFocus((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeLoginViewModelPasswordFieldText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeLoginViewModelUserIconDrawable((androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 6 :
                return onChangeLoginViewModelVerificationInProgress((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginViewModelErrorFieldText(androidx.lifecycle.MutableLiveData<java.lang.String> LoginViewModelErrorFieldText, int fieldId) {
        // LiveData changes arrive with fieldId BR._all, so only that id marks the error text
        // dirty. Returning true asks the base binding to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelUsernameFieldText(androidx.lifecycle.MutableLiveData<java.lang.String> LoginViewModelUsernameFieldText, int fieldId) {
        // Bit 0x2 feeds the username field's text and, through its emptiness test, the login
        // button's enabled state.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelSystemLoginTitle(androidx.lifecycle.MutableLiveData<android.text.SpannableString> LoginViewModelSystemLoginTitle, int fieldId) {
        // Bit 0x4 affects only the title text.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelUsernameFieldHasFocus(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoginViewModelUsernameFieldHasFocus, int fieldId) {
        // Bit 0x8 drives the username field's tint and text colours.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelPasswordFieldText(androidx.lifecycle.MutableLiveData<java.lang.String> LoginViewModelPasswordFieldText, int fieldId) {
        // Bit 0x10 reaches only the login button's enabled state; the password value is never
        // written to a view by this binding.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelUserIconDrawable(androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable> LoginViewModelUserIconDrawable, int fieldId) {
        // MediatorLiveData is observed the same way as MutableLiveData; bit 0x20 updates the
        // username field's start drawable.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoginViewModelVerificationInProgress(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoginViewModelVerificationInProgress, int fieldId) {
        // Bit 0x40 touches the button text, the progress wheel, both fields' enabled state and the
        // button's enabled state.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and clear happen together under the lock, so a change that arrives
            // while this pass runs sets a fresh bit and schedules another pass instead of being
            // lost. From here on only the local copy is used, so the branch bits ORed into it
            // below never reach mDirtyFlags.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelErrorFieldText = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> loginViewModelVerificationInProgress = null;
        java.lang.Boolean loginViewModelVerificationInProgressValue = null;
        boolean loginViewModelVerificationInProgressUnboxed = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue1 = false;
        boolean loginViewModelUsernameFieldTextValueEmptyString = false;
        android.graphics.drawable.Drawable loginViewModelUserIconDrawableValue = null;
        androidx.lifecycle.MediatorLiveData<android.graphics.drawable.Drawable> loginViewModelUserIconDrawable = null;
        int androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorFocused = 0;
        boolean errorFieldTextValueEmpty = false;
        androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelUsernameFieldText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelPasswordFieldText = null;
        java.lang.String loginViewModelPasswordFieldTextValue = null;
        boolean loginViewModelPasswordFieldTextValueEmptyString = false;
        boolean loginViewModelUsernameFieldTextValueEmptyStringLoginViewModelPasswordFieldTextValueEmptyString = false;
        java.lang.String localSetTextLoginInButtonAndroidStringSystemLoginButtonTitle = null;
        android.text.SpannableString loginViewModelSystemLoginTitleValue = null;
        android.view.View.OnFocusChangeListener loginViewModelUsernameFieldFocusListener = null;
        int androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorUsername = 0;
        androidx.lifecycle.MutableLiveData<android.text.SpannableString> loginViewModelSystemLoginTitle = null;
        java.lang.String errorFieldTextValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> loginViewModelUsernameFieldHasFocus = null;
        java.lang.Boolean loginViewModelUsernameFieldHasFocusValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValue = false;
        int androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValueViewVISIBLE = 0;
        // The model is read once into a local, so a concurrent setLoginViewModel cannot swap it in
        // the middle of a pass. With a null model every LiveData local stays null, and the null
        // checks below leave each read value null or false.
        com.dortedex.acs.navigation.manage.login.SystemLoginViewModel loginViewModel = mLoginViewModel;
        java.lang.String usernameFieldTextValue = null;
        int errorFieldTextValueViewGONEViewVisible = 0;
        boolean booleanEnableloginInButton1LoginInButtonEnabledSetTrueFalse = false;

        // 0x1ff covers the nine stored bits. Higher bits exist only in the local copy and are set
        // inside this block.
        if ((dirtyFlags & 0x1ffL) != 0) {


                // Error text: an empty string gives GONE, and any other value gives VISIBLE, e.g.
                // "Wrong password". A null value also gives VISIBLE, with empty text, because
                // isEmpty is only called on a non-null string.
                if ((dirtyFlags & 0x181L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.errorFieldText
                            loginViewModelErrorFieldText = loginViewModel.getErrorFieldText();
                        }
                        // Points observation slot 0 at the current LiveData, dropping the previous
                        // one when the model changed; a null LiveData ends observation for the
                        // slot.
                        updateLiveDataRegistration(0, loginViewModelErrorFieldText);


                        if (loginViewModelErrorFieldText != null) {
                            // read loginViewModel.errorFieldText.getValue()
                            errorFieldTextValue = loginViewModelErrorFieldText.getValue();
                        }


                        // read loginViewModel.errorFieldText.getValue().empty
                        errorFieldTextValueEmpty = (errorFieldTextValue) != null ? errorFieldTextValue.isEmpty() : false;
                    // Records in the local mask which branch was taken: 0x400 for empty text,
                    // 0x200 otherwise.
                    if((dirtyFlags & 0x181L) != 0) {
                        if(errorFieldTextValueEmpty) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }
                        // read loginViewModel.errorFieldText.getValue().empty ? View.GONE : View.VISIBLE
                        errorFieldTextValueViewGONEViewVisible = ((errorFieldTextValueEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                // 0x1d2 gathers every input of the button's enabled state: username 0x2, password
                // 0x10, verification 0x40, new model 0x80 and full invalidation 0x100.
                if ((dirtyFlags & 0x1d2L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.usernameFieldText
                            loginViewModelUsernameFieldText = loginViewModel.getUsernameFieldText();
                        }
                        updateLiveDataRegistration(1, loginViewModelUsernameFieldText);


                        if (loginViewModelUsernameFieldText != null) {
                            // read loginViewModel.usernameFieldText.getValue()
                            usernameFieldTextValue = loginViewModelUsernameFieldText.getValue();
                        }


                        // read loginViewModel.usernameFieldText.getValue().equals("")
                        loginViewModelUsernameFieldTextValueEmptyString = (usernameFieldTextValue) != null ? usernameFieldTextValue.equals("") : false;
                    // A null username counts as not empty, because equals is only called on a
                    // non-null value. 0x8000 means the username is not "" and enables the password
                    // read below; 0x10000 means the combined empty test is already true.
                    if((dirtyFlags & 0x1d2L) != 0) {
                        if(loginViewModelUsernameFieldTextValueEmptyString) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }
                }
                // 0x184: the title is kept as a SpannableString, so any spans it carries reach the
                // TextView.
                if ((dirtyFlags & 0x184L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.systemLoginTitle
                            loginViewModelSystemLoginTitle = loginViewModel.getSystemLoginTitle();
                        }
                        updateLiveDataRegistration(2, loginViewModelSystemLoginTitle);


                        if (loginViewModelSystemLoginTitle != null) {
                            // read loginViewModel.systemLoginTitle.getValue()
                            loginViewModelSystemLoginTitleValue = loginViewModelSystemLoginTitle.getValue();
                        }
                }
                // The focus listener comes from a plain getter, not LiveData, so nothing observes
                // it. It is re-read only on a new model or full invalidation.
                if ((dirtyFlags & 0x180L) != 0) {

                        if (loginViewModel != null) {
                            // read loginViewModel.usernameFieldFocusListener
                            loginViewModelUsernameFieldFocusListener = loginViewModel.getUsernameFieldFocusListener();
                        }
                }
                if ((dirtyFlags & 0x188L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.usernameFieldHasFocus
                            loginViewModelUsernameFieldHasFocus = loginViewModel.getUsernameFieldHasFocus();
                        }
                        // Slot 3 observes the focus state.
                        updateLiveDataRegistration(3, loginViewModelUsernameFieldHasFocus);


                        if (loginViewModelUsernameFieldHasFocus != null) {
                            // read loginViewModel.usernameFieldHasFocus.getValue()
                            loginViewModelUsernameFieldHasFocusValue = loginViewModelUsernameFieldHasFocus.getValue();
                        }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.usernameFieldHasFocus.getValue())
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValue = androidx.databinding.ViewDataBinding.safeUnbox(loginViewModelUsernameFieldHasFocusValue);
                    if((dirtyFlags & 0x188L) != 0) {
                        // safeUnbox turns a null focus value into false. Focused uses
                        // field_focused for both the underline tint and the text colour. Unfocused
                        // uses field_no_input for the tint and field_has_input for the text. The
                        // colours are resolved through the username field's resources. The branch
                        // is recorded as 0x100000 and 0x4000000, or 0x80000 and 0x2000000.
                        if(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValue) {
                                dirtyFlags |= 0x100000L;
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                                dirtyFlags |= 0x2000000L;
                        }
                    }

                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.usernameFieldHasFocus.getValue()) ? @color/field_focused : @color/field_no_input
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorUsername = ((androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValue) ? (getColorFromResource(systemLoginUsernameEditText, R.color.field_focused)) : (getColorFromResource(systemLoginUsernameEditText, R.color.field_no_input)));
                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.usernameFieldHasFocus.getValue()) ? @color/field_focused : @color/field_has_input
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorFocused = ((androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValue) ? (getColorFromResource(systemLoginUsernameEditText, R.color.field_focused)) : (getColorFromResource(systemLoginUsernameEditText, R.color.field_has_input)));
                }
                if ((dirtyFlags & 0x1a0L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.userIconDrawable
                            loginViewModelUserIconDrawable = loginViewModel.getUserIconDrawable();
                        }
                        // Slot 5 observes the icon; a null drawable clears the username field's
                        // start drawable.
                        updateLiveDataRegistration(5, loginViewModelUserIconDrawable);


                        if (loginViewModelUserIconDrawable != null) {
                            // read loginViewModel.userIconDrawable.getValue()
                            loginViewModelUserIconDrawableValue = loginViewModelUserIconDrawable.getValue();
                        }
                }
                if ((dirtyFlags & 0x1c0L) != 0) {
                        if (loginViewModel != null) {
                            // read loginViewModel.verificationInProgress
                            loginViewModelVerificationInProgress = loginViewModel.getVerificationInProgress();
                        }
                        // Slot 6 observes verification state for the button text, the progress
                        // wheel and field enabling.
                        updateLiveDataRegistration(6, loginViewModelVerificationInProgress);




                        if (loginViewModelVerificationInProgress != null) {
                            // read loginViewModel.verificationInProgress.getValue()
                            loginViewModelVerificationInProgressValue = loginViewModelVerificationInProgress.getValue();
                        }
                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.verificationInProgress.getValue())
                        loginViewModelVerificationInProgressUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(loginViewModelVerificationInProgressValue);
                    if((dirtyFlags & 0x1c0L) != 0) {
                        // safeUnbox maps null to false, so an unset state counts as idle. In
                        // progress: wheel VISIBLE, button text null and both fields disabled.
                        // Idle: wheel INVISIBLE, which keeps its layout space, the
                        // system_login_button_title string on the button and both fields enabled.
                        if(loginViewModelVerificationInProgressUnboxed) {
                                dirtyFlags |= 0x1000L;
                                dirtyFlags |= 0x4000L;
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                                dirtyFlags |= 0x2000L;
                                dirtyFlags |= 0x200000L;
                        }
                    }




                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.verificationInProgress.getValue()) ? View.VISIBLE : View.INVISIBLE
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValueViewVISIBLE = ((loginViewModelVerificationInProgressUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                        // read !androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.verificationInProgress.getValue())
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue1 = !loginViewModelVerificationInProgressUnboxed;
                        // read !androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.verificationInProgress.getValue()) ? @string/system_login_button_title : null
                        localSetTextLoginInButtonAndroidStringSystemLoginButtonTitle = ((androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue1) ? (loginInButton.getResources().getString(R.string.system_login_button_title)) : (null));

                }


                // Entered only when bit 0x8000 was set above, that is when the username alone does
                // not decide the combined test, so the password is read only when it matters.
                if ((dirtyFlags & 0x8000L) != 0) {

                        if (loginViewModel != null) {
                            // read loginViewModel.passwordFieldText
                            loginViewModelPasswordFieldText = loginViewModel.getPasswordFieldText();
                        }
                        // Slot 4 observes the password text.
                        updateLiveDataRegistration(4, loginViewModelPasswordFieldText);


                        if (loginViewModelPasswordFieldText != null) {
                            // read loginViewModel.passwordFieldText.getValue()
                            loginViewModelPasswordFieldTextValue = loginViewModelPasswordFieldText.getValue();
                        }


                        // read loginViewModel.passwordFieldText.getValue().equals("")
                        loginViewModelPasswordFieldTextValueEmptyString = (loginViewModelPasswordFieldTextValue) != null ? loginViewModelPasswordFieldTextValue.equals("") : false;
                }
                // Combines the two tests as username "" || password "". Examples: username "admin"
                // with password "" gives true; two non-empty values give false; a null password
                // counts as non-empty.
                if ((dirtyFlags & 0x1d2L) != 0) {



                        // read loginViewModel.usernameFieldText.getValue().equals("") || loginViewModel.passwordFieldText.getValue().equals("")
                        loginViewModelUsernameFieldTextValueEmptyStringLoginViewModelPasswordFieldTextValueEmptyString = ((loginViewModelUsernameFieldTextValueEmptyString) ? (true) : (loginViewModelPasswordFieldTextValueEmptyString));
                    // 0x40000 when a field is empty, 0x20000 when both hold text; 0x20000 gates
                    // the verification read below.
                    if((dirtyFlags & 0x1d2L) != 0) {
                        if(loginViewModelUsernameFieldTextValueEmptyStringLoginViewModelPasswordFieldTextValueEmptyString) {
                                dirtyFlags |= 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x20000L;
                        }
                    }
                }
                // Reached only when both fields hold text, since only then does verification
                // decide the button state. It reads the same LiveData as the 0x1c0 block and
                // registers it in the same slot 6.
                if ((dirtyFlags & 0x20000L) != 0) {


                        if (loginViewModel != null) {
                            // read loginViewModel.verificationInProgress
                            loginViewModelVerificationInProgress = loginViewModel.getVerificationInProgress();
                        }
                        updateLiveDataRegistration(6, loginViewModelVerificationInProgress);




                        if (loginViewModelVerificationInProgress != null) {
                            // read loginViewModel.verificationInProgress.getValue()
                            loginViewModelVerificationInProgressValue = loginViewModelVerificationInProgress.getValue();
                        }
                        // read androidx.databinding.ViewDataBinding.safeUnbox(loginViewModel.verificationInProgress.getValue())
                        androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue = androidx.databinding.ViewDataBinding.safeUnbox(loginViewModelVerificationInProgressValue);
                    if((dirtyFlags & 0x1c0L) != 0) {
                        if(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue) {
                                dirtyFlags |= 0x1000L;
                                dirtyFlags |= 0x4000L;
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                                dirtyFlags |= 0x2000L;
                                dirtyFlags |= 0x200000L;
                        }
                    }

                }

        }
        // Sits outside the 0x1ff block but tests a mask inside it. The button is enabled only when
        // neither field is empty and verification is idle. Trace: "admin" and "secret" while idle
        // give true. The same values during verification give false. An empty username gives false
        // without reading the password or verification. When the 0x20000 block is skipped, the
        // verification local stays false, and the empty test already forces false.
        if ((dirtyFlags & 0x1d2L) != 0) {
                if((dirtyFlags & 0x1d2L) != 0) {
                        // Records 0x1000000 when the button will be disabled and 0x800000
                        // otherwise.
                        if(loginViewModelUsernameFieldTextValueEmptyStringLoginViewModelPasswordFieldTextValueEmptyString || androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                }

                // read (username empty || password empty) ? false : !safeUnbox(loginViewModel.verificationInProgress.getValue())
                booleanEnableloginInButton1LoginInButtonEnabledSetTrueFalse = ((loginViewModelUsernameFieldTextValueEmptyStringLoginViewModelPasswordFieldTextValueEmptyString) ? (false) : (!androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue));
        }
        // batch finished
        if ((dirtyFlags & 0x181L) != 0) {

            // Visibility and text are written together, so an empty message is hidden in the same
            // pass that sets it.
            this.errorText.setVisibility(errorFieldTextValueViewGONEViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorText, errorFieldTextValue);
        }
        if ((dirtyFlags & 0x1d2L) != 0) {

            this.loginInButton.setEnabled(booleanEnableloginInButton1LoginInButtonEnabledSetTrueFalse);
        }
        if ((dirtyFlags & 0x100L) != 0) {

            // Installed only on full invalidation, so once after construction and after any later
            // invalidateAll. Both listeners read mLoginViewModel when an event fires, so a model
            // change needs no reinstall.
            this.loginInButton.setOnClickListener(mCallback16);
            // The three null callbacks leave only the inverse listener, which pushes each edit of
            // the username field into usernameFieldText.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.systemLoginUsernameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, systemLoginUsernameEditTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // A null text leaves the button blank while verification runs.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginInButton, localSetTextLoginInButtonAndroidStringSystemLoginButtonTitle);
            this.loginProgressWheel.setVisibility(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValueViewVISIBLE);
            // Both fields are disabled together while verification is in progress.
            this.systemLoginPasswordEditText.setEnabled(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue1);
            this.systemLoginUsernameEditText.setEnabled(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelVerificationInProgressValue1);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // The password view receives the whole model, not a LiveData value. It is therefore
            // refreshed only on a new model or full invalidation, not on password edits.
            this.systemLoginPasswordEditText.setPasswordViewModel(loginViewModel);
            // A null model sets a null listener, removing any earlier one.
            this.systemLoginUsernameEditText.setOnFocusChangeListener(loginViewModelUsernameFieldFocusListener);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemLoginTitle, loginViewModelSystemLoginTitleValue);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            // setBackgroundTintList exists only from API 21. Older devices keep the default tint
            // but still get the text colour below.
            if(getBuildSdkInt() >= 21) {
                this.systemLoginUsernameEditText.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorUsername));
            }
            this.systemLoginUsernameEditText.setTextColor(androidxDatabindingViewDataBindingSafeUnboxLoginViewModelUsernameFieldHasFocusValueViewColorFocused);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableStart(this.systemLoginUsernameEditText, loginViewModelUserIconDrawableValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // Typed text reaches usernameFieldText through the inverse listener, which sets bit
            // 0x2 and brings the same string back here. The adapter's setText skips the write when
            // the content is unchanged, which ends that round trip.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemLoginUsernameEditText, usernameFieldTextValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // loginViewModel
        com.dortedex.acs.navigation.manage.login.SystemLoginViewModel loginViewModel = mLoginViewModel;
        // loginViewModel != null
        boolean loginViewModelJavaLangObjectNull = false;



        // sourceId is not checked because this binding creates only callback id 1. When no model
        // is set, the click does nothing.
        loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
        if (loginViewModelJavaLangObjectNull) {




            loginViewModel.requestSystemLogin();
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener systemLoginUsernameEditTextandroidTextAttrChanged = new InverseBindingListener() {
        // Called through the text watcher installed in executeBindings each time the username
        // field's text changes; it writes the field's current string into usernameFieldText.
        @Override
        public void onChange() {
            // Inverse of loginViewModel.usernameFieldText.getValue()
            //         is loginViewModel.getUsernameFieldText().setValue(...)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(systemLoginUsernameEditText);
            // localize variables for thread safety
            // loginViewModel
            com.dortedex.acs.navigation.manage.login.SystemLoginViewModel loginViewModel = mLoginViewModel;
            // loginViewModel != null
            boolean loginViewModelJavaLangObjectNull = false;
            // loginViewModel.usernameFieldText != null
            boolean loginViewModelUsernameFieldTextJavaLangObjectNull = false;
            // loginViewModel.usernameFieldText
            androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelUsernameFieldText = null;



            // The edit is dropped without error if either the model or its usernameFieldText
            // LiveData is null.
            loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
            if (loginViewModelJavaLangObjectNull) {


                loginViewModelUsernameFieldText = loginViewModel.getUsernameFieldText();

                loginViewModelUsernameFieldTextJavaLangObjectNull = (loginViewModelUsernameFieldText) != (null);
                if (loginViewModelUsernameFieldTextJavaLangObjectNull) {




                    // LiveData.setValue is meant for the main thread, where text-watcher callbacks
                    // run. It notifies observers at once, and the change returns to this binding
                    // as bit 0x2.
                    loginViewModelUsernameFieldText.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;


}
