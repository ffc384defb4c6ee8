/*
 * Fills the report-a-problem views from a ReportAProblemViewModel and rebinds only the parts whose
 * source changed. Each change sets a bit in mDirtyFlags: setViewModel and invalidateAll mark
 * everything, and property events from the registered model mark single bits. requestRebind then
 * leads to executeBindings, which takes the bits under the lock, calls only the getters whose mask
 * matches and writes the results to the views. Continue-button clicks return through mCallback18
 * to _internalCallbackOnClick, which forwards them to the model's onContinueClick.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.acs.R;

public class FragmentReportAProblemBindingImpl extends FragmentReportAProblemBinding implements com.dortedex.acs.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The title, message and progress bar are found by these ids and land at indices 3, 4 and
        // 5 of the bindings array. Indices 0 to 2 are the root, button and spinner, which the
        // layout marks by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.report_a_problem_title, 3);
        sViewsWithIds.put(R.id.report_a_problem_message, 4);
        sViewsWithIds.put(R.id.problem_report_progress, 5);
    }
    /**
     * The one listener for the continue button, created once. Source id 1 is its only id, so the
     * click handler never checks it.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback18;

    public FragmentReportAProblemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array that mapBindings fills from the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentReportAProblemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the local field count: one watched observable, in slot 0, the view model.
        super(bindingComponent, root, 1
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.Button) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to find these views, leaving each view's tag free
        // for other use.
        this.reportAProblemContinueButton.setTag(null);
        this.reportAProblemContinueButtonSpinner.setTag(null);
        this.reportProblemConstraintLayoutProgress.setTag(null);
        setRootTag(root);
        // listeners
        mCallback18 = new com.dortedex.acs.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty, so the first executeBindings writes every view even when no view
        // model has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x20 is in every mask that executeBindings tests, so
                // this bit alone forces all six view updates.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any change until executeBindings has taken the bits.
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
        // Only the viewModel id is accepted; any other id returns false and stores nothing. A
        // value that is not a ReportAProblemViewModel fails the cast with ClassCastException.
        if (com.dortedex.acs.BR.viewModel == variableId) {
            setViewModel((com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel ViewModel) {
        // Moves observable slot 0 to the new model and drops the listener on the old one, so
        // property events now come only from this model.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 is in every mask, so a new model refreshes all views. The views change on the
            // scheduled rebind, not during this call.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 is registered, so any other local field id reports no change.
                return onChangeViewModel((com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel ViewModel, int fieldId) {
        // Maps the model's property id to one dirty bit, named in the flag table at the end. Id 0
        // means all properties, so it sets 0x1 like a new model. Returning true makes the base
        // class schedule a rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 5: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 7: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock. A change that arrives while the views are
        // being written sets fresh bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewModelIsButtonSpinnerVisibleViewVISIBLEViewGONE = 0;
        java.lang.String ViewModelGetButtonText = null;
        boolean viewModelIsButtonEnabled = false;
        com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel viewModel = mViewModel;
        boolean viewModelIsButtonClickable = false;

        // 0x3f covers all six source bits, and each block below calls a getter only when its mask
        // matches. Example: a spinner event sets 0x10, which only 0x31 contains, so only
        // isButtonSpinnerVisible is read and only the spinner's visibility is written.
        if ((dirtyFlags & 0x3fL) != 0) {


                if ((dirtyFlags & 0x31L) != 0) {
                        boolean viewModelIsButtonSpinnerVisible = false;
                        // With no view model the defaults stand: spinner GONE, button text null,
                        // button disabled and not clickable.
                        if (viewModel != null) {
                            // read viewModel.isButtonSpinnerVisible
                            viewModelIsButtonSpinnerVisible = viewModel.isButtonSpinnerVisible();
                        }
                    if((dirtyFlags & 0x31L) != 0) {
                        if(viewModelIsButtonSpinnerVisible) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }


                        // read viewModel.isButtonSpinnerVisible ? View.VISIBLE : View.GONE
                        ViewModelIsButtonSpinnerVisibleViewVISIBLEViewGONE = ((viewModelIsButtonSpinnerVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x29L) != 0) {



                        if (viewModel != null) {
                            // read viewModel.getButtonText
                            ViewModelGetButtonText = viewModel.getButtonText();
                        }
                }
                if ((dirtyFlags & 0x23L) != 0) {



                        if (viewModel != null) {
                            // read viewModel.isButtonClickable
                            viewModelIsButtonClickable = viewModel.isButtonClickable();
                        }
                }
                if ((dirtyFlags & 0x25L) != 0) {



                        if (viewModel != null) {
                            // read viewModel.isButtonEnabled
                            viewModelIsButtonEnabled = viewModel.isButtonEnabled();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x21L) != 0) {
            // The title is read once per view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportAProblemTitle, viewModel != null ? viewModel.getTitleText() : null);
        }
        // Each write uses the same mask as the read that produced its value. A view is written
        // only when its own bit, 0x1 or 0x20 is set.
        if ((dirtyFlags & 0x25L) != 0) {

            this.reportAProblemContinueButton.setEnabled(viewModelIsButtonEnabled);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportAProblemContinueButton, ViewModelGetButtonText);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // Sets the click listener and the button's clickable state together. While not
            // clickable, taps do not reach mCallback18.
            ViewBindingAdapter.setOnClick(this.reportAProblemContinueButton, mCallback18, viewModelIsButtonClickable);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // GONE rather than INVISIBLE, so the hidden spinner takes no room in the layout.
            this.reportAProblemContinueButtonSpinner.setVisibility(ViewModelIsButtonSpinnerVisibleViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // mViewModel was read once into a local, so the null check and the call see the same
        // object even if setViewModel runs in between. A click with no model set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onContinueClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.isButtonClickable
        flag 2 (0x4L): viewModel.isButtonEnabled
        flag 3 (0x8L): viewModel.buttonText
        flag 4 (0x10L): viewModel.isButtonSpinnerVisible
        flag 5 (0x20L): null
        flag 6 (0x40L): viewModel.isButtonSpinnerVisible ? View.VISIBLE : View.GONE
        flag 7 (0x80L): viewModel.isButtonSpinnerVisible ? View.VISIBLE : View.GONE
    flag mapping end*/
}
