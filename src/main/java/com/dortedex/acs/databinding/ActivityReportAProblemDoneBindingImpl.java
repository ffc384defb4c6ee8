/*
 * Binds a ReportAProblemViewModel to the report-a-problem done screen. It keeps the continue
 * button's enabled state, text and clickability, and its spinner's visibility, in step with the
 * view model, and it passes button clicks back to the view model. setViewModel, invalidateAll and
 * onChangeViewModel record what changed as bits in mDirtyFlags. executeBindings later reads and
 * clears those bits and writes only the affected views. The bit for each property in
 * onChangeViewModel must match the masks in executeBindings, or a change will never reach its
 * view.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.acs.R;
import com.dortedex.acs.generated.callback.OnClickListener;
import com.dortedex.acs.reportaproblem.ReportAProblemViewModel;

/**
 * Implements OnClickListener.Listener so that the click callback built in the constructor can call
 * back into _internalCallbackOnClick.
 */
public class ActivityReportAProblemDoneBindingImpl extends ActivityReportAProblemDoneBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Lists the views that have no binding expression (title, message, progress) and gives
        // them slots 3 to 5 of the bindings array. Slots 0 to 2 hold the root, the button and the
        // spinner, which are found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.report_a_problem_title, 3);
        sViewsWithIds.put(R.id.report_a_problem_message, 4);
        sViewsWithIds.put(R.id.problem_report_progress, 5);
    }

    /**
     * Bits: 0x1 means the view model was replaced or all of its properties changed, 0x2
     * buttonClickable, 0x4 buttonEnabled, 0x8 buttonText, 0x10 buttonSpinnerVisible, 0x20 full
     * rebind. Every access is guarded by synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public ActivityReportAProblemDoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the size of the bindings array, one slot for each view index from 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityReportAProblemDoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed local fields, and slot 0 is the view model. The casts must
        // follow the parent constructor's parameter order.
        super(bindingComponent, root, 1
                , (ProgressBar) bindings[5]
                , (Button) bindings[1]
                , (ProgressBar) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (ConstraintLayout) bindings[0]
        );
        // These tags serve only to find the bound views during mapBindings, so they are cleared
        // afterwards.
        this.reportAProblemContinueButton.setTag(null);
        this.reportAProblemContinueButtonSpinner.setTag(null);
        this.reportProblemConstraintLayoutDone.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Forces the first pass to write every property even when no view model has been set yet.
        // The result is a disabled, unclickable button with no text and a hidden spinner.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is in every mask of executeBindings (0x31, 0x29, 0x23, 0x25), so assigning it,
            // rather than OR-ing it in, still re-reads all four properties.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit still set means that executeBindings, which zeroes the field, has not run
            // since the last change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 34: viewModel
        if (34 == variableId) {
            // Casts without a check, so passing a value of another type for ID 34 throws
            // ClassCastException. Any other ID returns false.
            setViewModel((ReportAProblemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ReportAProblemViewModel ViewModel) {
        // Observes the new view model as local field 0, so its property notifications reach
        // onFieldChange. Passing null drops the observation.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x1 is in every read mask, so a new view model, or null, refreshes all four button
            // properties.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((ReportAProblemViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps the view model's property IDs to dirty bits. Returning true tells the base class a
     * rebind is needed, and unknown IDs return false.
     */
    private boolean onChangeViewModel(ReportAProblemViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            // Field ID 0 means any property may have changed, so it reuses 0x1, the bit every read
            // depends on.
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 4: buttonClickable
        else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 5: buttonEnabled
        else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 7: buttonText
        else if (fieldId == 7) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // 6: buttonSpinnerVisible
        else if (fieldId == 6) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are read and cleared under one lock, so a change that arrives during this
            // pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReportAProblemViewModel viewModel = mViewModel;
        boolean viewModelButtonSpinnerVisible = false;
        int viewModelButtonSpinnerVisibleViewVISIBLEViewGONE = 0;
        boolean viewModelButtonEnabled = false;
        java.lang.String viewModelButtonText = null;
        boolean viewModelButtonClickable = false;

        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is 0x20, 0x10 and 0x1 together. A null view model yields false, which makes the
            // spinner GONE.
            if ((dirtyFlags & 0x31L) != 0) {
                    // read viewModel.buttonSpinnerVisible
                    viewModelButtonSpinnerVisible = viewModel != null ? viewModel.isButtonSpinnerVisible() : false;
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelButtonSpinnerVisible) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read viewModel.buttonSpinnerVisible ? View.VISIBLE : View.GONE
                    viewModelButtonSpinnerVisibleViewVISIBLEViewGONE = ((viewModelButtonSpinnerVisible) ? (View.VISIBLE) : (View.GONE));
            }
            // Example: a buttonText change sets 0x8. 0x8 & 0x29 is nonzero, while 0x31, 0x23 and
            // 0x25 each give zero, so only the text is read and written.
            if ((dirtyFlags & 0x29L) != 0) {

                    // read viewModel.buttonText
                    viewModelButtonText = viewModel != null ? viewModel.getButtonText() : null;
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    // read viewModel.buttonClickable
                    viewModelButtonClickable = viewModel != null ? viewModel.isButtonClickable() : false;
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    // read viewModel.buttonEnabled
                    viewModelButtonEnabled = viewModel != null ? viewModel.isButtonEnabled() : false;
            }
        }
        // Each write uses the same mask as its read, so no view receives a default value for a
        // property that was not read in this pass.
        if ((dirtyFlags & 0x25L) != 0) {

            this.reportAProblemContinueButton.setEnabled(viewModelButtonEnabled);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            TextViewBindingAdapter.setText(this.reportAProblemContinueButton, viewModelButtonText);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // The listener object is always mCallback1, and buttonClickable is handed to the
            // adapter, which decides from it how the button handles clicks.
            ViewBindingAdapter.setOnClick(this.reportAProblemContinueButton, mCallback1, viewModelButtonClickable);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // GONE, unlike INVISIBLE, also removes the hidden spinner from the layout.
            this.reportAProblemContinueButtonSpinner.setVisibility(viewModelButtonSpinnerVisibleViewVISIBLEViewGONE);
        }
    }

    /**
     * Created in the constructor with this binding as listener and source ID 1, and shared by
     * every rebind.
     */
    private final View.OnClickListener mCallback1;

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ReportAProblemViewModel viewModel = mViewModel;



        // Uses the single local read of mViewModel, so a concurrent setViewModel cannot change the
        // reference between the null check and the call. With no view model the click is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onContinueClick();
        }
    }
}
