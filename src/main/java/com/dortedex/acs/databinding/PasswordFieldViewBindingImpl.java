/*
 * Binds a password field to PasswordFieldViewModel in both directions. executeBindings pushes the
 * text, show-password icon visibility, padlock drawable and shown state into the views, while an
 * inverse listener copies edits back into passwordFieldText. Taps on the container and the
 * show-password button are forwarded to the view model along with the EditText. The focus listener
 * and text watcher depend only on which view model is set, so they are replaced only when bit 0x2
 * or 0x4 is dirty.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.acs.ui.PasswordFieldViewModel;

public class PasswordFieldViewBindingImpl extends PasswordFieldViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // 0x1: a field of viewModel, 0x2: viewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    // Copies the field's text into viewModel.passwordFieldText on every edit.
    private final androidx.databinding.InverseBindingListener passwordInputFieldandroidTextAttrChanged = () -> {
        String callbackArg_0 = TextViewBindingAdapter.getTextString(passwordInputField);
        PasswordFieldViewModel viewModel = mViewModel;
        // With no view model or no passwordFieldText LiveData, the edit is not stored anywhere.
        if (viewModel != null && viewModel.getPasswordFieldText() != null) {
            viewModel.getPasswordFieldText().setValue(callbackArg_0);
        }
    };

    public PasswordFieldViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 root container, 1 padlock icon, 2 input field, 3 show-password button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PasswordFieldViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observed fields: passwordFieldText, showPasswordIconVisible, padlockIconDrawable, showPassword.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            );
        this.padlockIcon.setTag(null);
        this.passwordFieldContainer.setTag(null);
        this.passwordInputField.setTag(null);
        this.showPasswordButton.setTag(null);
        setRootTag(root);
        // Both listeners read mViewModel at click time, so they follow later setViewModel calls
        // without being set again.
        this.passwordFieldContainer.setOnClickListener(v -> {
            PasswordFieldViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.onFieldClicked(passwordInputField);
            }
        });
        this.showPasswordButton.setOnClickListener(v -> {
            PasswordFieldViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.showPasswordClicked(passwordInputField);
            }
        });
        // mDirtyFlags is declared as -1 and initialised before this body runs, so the 0x4 set here
        // replaces that value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned, not ORed: 0x4 already stands for every binding.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dortedex.acs.BR.viewModel == variableId) {
            setViewModel((PasswordFieldViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable PasswordFieldViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every slot maps to the same bit 0x1, whatever its id.
        if (fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Mask 0x7 covers all three bits; an all-clear snapshot skips the pass.
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        PasswordFieldViewModel viewModel = mViewModel;
        MutableLiveData<String> text = viewModel != null ? viewModel.getPasswordFieldText() : null;
        ObservableBoolean iconVisible = viewModel != null ? viewModel.getShowPasswordIconVisible() : null;
        ObservableField<android.graphics.drawable.Drawable> padlock = viewModel != null ? viewModel.getPadlockIconDrawable() : null;
        ObservableBoolean shown = viewModel != null ? viewModel.getShowPassword() : null;
        // Slot 0 is a LiveData and slots 1 to 3 are Observables, hence the two registration calls;
        // null values drop the old observers.
        updateLiveDataRegistration(0, text);
        updateRegistration(1, iconVisible);
        updateRegistration(2, padlock);
        updateRegistration(3, shown);
        TextViewBindingAdapter.setText(this.passwordInputField, text != null ? text.getValue() : null);
        // A null iconVisible hides the button, as does a false value.
        this.showPasswordButton.setVisibility(iconVisible != null && iconVisible.get() ? View.VISIBLE : View.GONE);
        this.showPasswordButton.setSelected(shown != null && shown.get());
        this.padlockIcon.setImageDrawable(padlock != null ? padlock.get() : null);
        // Example: a field change alone gives 0x1, and 0x1 & 0x6 is 0, so the listeners are kept;
        // a new view model sets 0x2 and they are rebuilt.
        if ((dirtyFlags & 0x6L) != 0) {
            this.passwordInputField.setOnFocusChangeListener(viewModel != null ? viewModel.getPasswordFieldFocusListener() : null);
            // The method reference is bound to the view model read in this pass, which is why the
            // watcher must be rebuilt when the view model changes; the last argument wires the
            // inverse listener above.
            TextViewBindingAdapter.setTextWatcher(this.passwordInputField, null, null,
                viewModel != null ? viewModel::afterTextChanged : null, passwordInputFieldandroidTextAttrChanged);
        }
    }
}
