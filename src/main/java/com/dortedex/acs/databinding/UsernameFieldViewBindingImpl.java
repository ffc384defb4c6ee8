/*
 * Keeps the username EditText and icon in step with UsernameFieldViewModel. It writes the model's
 * text LiveData and icon drawable into the views, and copies user edits back into that LiveData.
 * Pending work is kept in mDirtyFlags under the object's lock. setViewModel, invalidateAll and
 * observed-field changes set bits and request a rebind. executeBindings then takes and clears the
 * bits before applying them. A click anywhere on the container is forwarded to the model's
 * onFieldClicked with the input field.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.acs.ui.UsernameFieldViewModel;

public class UsernameFieldViewBindingImpl extends UsernameFieldViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // 0x1: a field of viewModel, 0x2: viewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    // Copies the field's text into viewModel.inputFieldText on every edit.
    private final androidx.databinding.InverseBindingListener inputFieldandroidTextAttrChanged = () -> {
        String callbackArg_0 = TextViewBindingAdapter.getTextString(inputField);
        UsernameFieldViewModel viewModel = mViewModel;
        // When no model or no text LiveData is set, the edit stays in the field but is not copied
        // anywhere.
        if (viewModel != null && viewModel.getInputFieldText() != null) {
            viewModel.getInputFieldText().setValue(callbackArg_0);
        }
    };

    public UsernameFieldViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 root container, 1 icon, 2 input field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private UsernameFieldViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields: inputFieldText and iconDrawable.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.icon.setTag(null);
        this.inputField.setTag(null);
        this.usernameFieldContainer.setTag(null);
        setRootTag(root);
        // Reads mViewModel at click time, so it follows later setViewModel calls. A click with no
        // model does nothing.
        this.usernameFieldContainer.setOnClickListener(v -> {
            UsernameFieldViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.onFieldClicked(inputField);
            }
        });
        // Marks everything dirty, so the first executeBindings applies both values and both
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting 0x4 alone passes both the 0x7 check and the 0x6 check in executeBindings. A
            // full rebind therefore also reattaches the focus listener and the text watcher.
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
        // Only the viewModel variable is known here. Any other id leaves the binding unchanged and
        // returns false.
        if (com.dortedex.acs.BR.viewModel == variableId) {
            setViewModel((UsernameFieldViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable UsernameFieldViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings also reinstall the focus listener taken from
            // the new model.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is ignored, so a change to either the text or the icon sets the same bit
        // 0x1. That bit refreshes values but not listeners. Reports with any fieldId other than
        // BR._all set nothing and return false.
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
            // Taking and zeroing the flags under the lock means a change arriving during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        UsernameFieldViewModel viewModel = mViewModel;
        MutableLiveData<String> text = viewModel != null ? viewModel.getInputFieldText() : null;
        ObservableField<android.graphics.drawable.Drawable> iconDrawable = viewModel != null ? viewModel.getIconDrawable() : null;
        // Registering on every pass moves observation to the current model's LiveData and field.
        // With a null model it drops observation, so a replaced model no longer triggers rebinds.
        updateLiveDataRegistration(0, text);
        updateRegistration(1, iconDrawable);
        // TextViewBindingAdapter.setText leaves the field alone when the text is unchanged. The
        // value the inverse listener just copied back therefore does not reset the text or the
        // cursor.
        TextViewBindingAdapter.setText(this.inputField, text != null ? text.getValue() : null);
        this.icon.setImageDrawable(iconDrawable != null ? iconDrawable.get() : null);
        // Listeners depend only on the model, so they are set for bits 0x2 or 0x4. For example,
        // flags 0x1 give 0x1 & 0x6 = 0 and skip this block.
        if ((dirtyFlags & 0x6L) != 0) {
            this.inputField.setOnFocusChangeListener(viewModel != null ? viewModel.getFocusListener() : null);
            // Only the after-text-changed slot is given, so inputFieldandroidTextAttrChanged runs
            // after each edit.
            TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, inputFieldandroidTextAttrChanged);
        }
    }
}
