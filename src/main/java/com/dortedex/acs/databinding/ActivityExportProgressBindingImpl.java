/*
 * Connects the export progress screen's views to an ExportProgressViewModel and keeps them in step
 * with its eight MutableLiveData fields. The constructor maps 17 view slots, creates three click
 * callbacks and marks everything dirty. Setting the view model, or a change in any observed
 * LiveData, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and clears
 * those bits under the lock, reads only the LiveData whose bits are set and re-registers observers
 * on them, and writes text and visibility into the views. Clicks route by callback id to the view
 * model's cancel or OK handler, read at click time.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.BR;
import com.dortedex.acs.R;
import com.dortedex.acs.generated.callback.OnClickListener;

/**
 * Implements OnClickListener.Listener so the three OnClickListener objects created in the
 * constructor call back into _internalCallbackOnClick with their own source id.
 */
public class ActivityExportProgressBindingImpl extends ActivityExportProgressBinding implements OnClickListener.Listener {

    /**
     * Null because this layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists views that have an id but no binding expression; their slot numbers 14 to 16 are the
     * highest indices read from the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * The progress text view in slot 3; it is kept here rather than in the base class and only
     * receives progressText.
     */
    @NonNull
    private final TextView mboundView3;
    // OnClickListeners
    private final View.OnClickListener mCallback6;
    /**
     * Click listeners created once in the constructor; mCallback5 carries id 1, mCallback6 id 2
     * and mCallback7 id 3.
     */
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback5;
    /**
     * Starts with every bit set, but the constructor's final invalidateAll overwrites it with
     * 0x200, so only that value matters for the first pass.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;

        // Each put pairs a view id with its slot, so mapBindings stores those views at 14, 15 and
        // 16 of the array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.export_progress_bar, 14);
        sViewsWithIds.put(R.id.export_result_success_image, 15);
        sViewsWithIds.put(R.id.export_result_fail_image, 16);
    }

    public ActivityExportProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the slot count, covering indices 0 through 16; every cast in the private
        // constructor reads one of these slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityExportProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observed fields, matching localFieldId 0 to 7 in onFieldChange and
        // the ids passed to updateLiveDataRegistration.
        super(bindingComponent, root, 8
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[9]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (android.widget.Button) bindings[13]
        , (android.widget.RelativeLayout) bindings[10]
        , (android.widget.ProgressBar) bindings[14]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        );
        // Clears the tag each bound view carried in the layout now that mapBindings has placed it
        // in the array.
        this.exportCancelButton.setTag(null);
        this.exportDoneOkButton.setTag(null);
        this.exportFailMessage.setTag(null);
        this.exportFailMessageHint.setTag(null);
        this.exportFailOkButton.setTag(null);
        this.exportFailView.setTag(null);
        this.exportProgressView.setTag(null);
        this.exportSuccessMessage.setTag(null);
        this.exportSuccessMessageHint.setTag(null);
        this.exportSuccessView.setTag(null);
        this.exportTitle.setTag(null);
        this.exportWarning.setTag(null);
        // Slot 0 is the root FrameLayout; it has no binding of its own but is kept so its tag can
        // be cleared too.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 2);
        mCallback7 = new OnClickListener(this, 3);
        mCallback5 = new OnClickListener(this, 1);
        // Called last, after all views and callbacks exist, so the first executeBindings does a
        // full bind including the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns flag 9 rather than OR-ing it in. Every read block's mask includes 0x200 (for
            // example 0x301 & 0x200 is nonzero), so a full invalidation re-reads all eight fields
            // and also re-installs the click listeners.
            mDirtyFlags = 0x200L;
        }
        // Schedules executeBindings instead of running it here; several invalidations before that
        // pass fold into one.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags only ever holds bits 0 to 9; the derived bits 0x400 and up are set on
            // executeBindings' local copy and never written back.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 15 is this layout's id for the view model variable, the same id passed to
        // notifyPropertyChanged; any other id returns false to report that this binding has no
        // such variable.
        if (15 == variableId) {
            setExportProgressViewModel((com.dortedex.acs.video.playback.export.ExportProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExportProgressViewModel(@Nullable com.dortedex.acs.video.playback.export.ExportProgressViewModel ExportProgressViewModel) {
        // The field is written outside the lock; the lock guards only the dirty bits, and
        // executeBindings and the click handler each read the field once into a local.
        this.mExportProgressViewModel = ExportProgressViewModel;
        synchronized(this) {
            // Flag 8 is in every read block's mask, so swapping the view model re-reads all eight
            // LiveData and moves observers to the new instances. The 0x200 block is not triggered,
            // and it does not need to be because the callbacks read the field on each click.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration, so field n maps to dirty bit
        // 1 << n; an unknown id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeExportProgressViewModelSuccessVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeExportProgressViewModelHintText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeExportProgressViewModelFailVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeExportProgressViewModelExportProgressVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeExportProgressViewModelWarningText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeExportProgressViewModelExportTitleText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeExportProgressViewModelProgressText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeExportProgressViewModelMessageText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-value change reported as BR._all marks bit 0x1 and returns true to request a
     * rebind; any other field id is ignored.
     */
    private boolean onChangeExportProgressViewModelSuccessVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ExportProgressViewModelSuccessVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives both hint views, success and fail, since they share hintText.
     */
    private boolean onChangeExportProgressViewModelHintText(androidx.lifecycle.MutableLiveData<java.lang.String> ExportProgressViewModelHintText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives only the visibility of exportFailView.
     */
    private boolean onChangeExportProgressViewModelFailVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ExportProgressViewModelFailVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives only the visibility of exportProgressView.
     */
    private boolean onChangeExportProgressViewModelExportProgressVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ExportProgressViewModelExportProgressVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives only the exportWarning text.
     */
    private boolean onChangeExportProgressViewModelWarningText(androidx.lifecycle.MutableLiveData<java.lang.String> ExportProgressViewModelWarningText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 drives only the exportTitle text.
     */
    private boolean onChangeExportProgressViewModelExportTitleText(androidx.lifecycle.MutableLiveData<java.lang.String> ExportProgressViewModelExportTitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 drives only the text of mboundView3.
     */
    private boolean onChangeExportProgressViewModelProgressText(androidx.lifecycle.MutableLiveData<java.lang.String> ExportProgressViewModelProgressText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 drives both message views, success and fail, since they share messageText.
     */
    private boolean onChangeExportProgressViewModelMessageText(androidx.lifecycle.MutableLiveData<java.lang.String> ExportProgressViewModelMessageText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags in one locked step means a change that arrives while views
        // are being written sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int exportProgressViewModelSuccessVisibleViewVisible = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> exportProgressViewModelSuccessVisible = null;
        java.lang.String exportProgressViewModelHintTextValue = null;
        int exportProgressViewModelFailVisibleViewVisible = 0;
        androidx.lifecycle.MutableLiveData<java.lang.String> exportProgressViewModelHintText = null;
        // Reads the view model field once so every block in this pass sees the same instance even
        // if the setter runs concurrently.
        com.dortedex.acs.video.playback.export.ExportProgressViewModel exportProgressViewModel = mExportProgressViewModel;
        java.lang.Boolean exportProgressViewModelSuccessVisibleGetValue = null;
        java.lang.Boolean exportProgressViewModelFailVisibleGetValue = null;
        int exportProgressViewModelExportProgressVisibleViewVisible = 0;
        java.lang.String exportProgressViewModelWarningTextValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> exportProgressViewModelProgressText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> exportProgressViewModelExportProgressVisible = null;
        java.lang.String exportProgressViewModelMessageTextValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> exportProgressViewModelMessageText = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> exportProgressViewModelExportTitleText = null;
        java.lang.String exportProgressViewModelExportTitleTextValue = null;
        java.lang.String exportProgressViewModelProgressTextValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> exportProgressViewModelWarningText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> exportProgressViewModelFailVisible = null;
        java.lang.Boolean exportProgressViewModelExportProgressVisibleGetValue = null;

        // 0x3ff covers bits 0 to 9, every source flag; when none is set, no LiveData is read at
        // all.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // 0x301 is bit 0 (own LiveData changed), bit 8 (view model replaced) or bit 9 (full
            // invalidation); each following block uses the same pattern with its own low bit.
            if ((dirtyFlags & 0x301L) != 0) {

                    // With a null view model the LiveData stays null, so registration below drops
                    // any old observer and the view ends up GONE.
                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.successVisible
                        exportProgressViewModelSuccessVisible = exportProgressViewModel.getSuccessVisible();
                    }
                    // Runs on every pass that reads the field, so if the view model hands back a
                    // different LiveData instance the observer moves to it.
                    updateLiveDataRegistration(0, exportProgressViewModelSuccessVisible);


                    if (exportProgressViewModelSuccessVisible != null) {
                        // read exportProgressViewModel.successVisible.getValue()
                        exportProgressViewModelSuccessVisibleGetValue = exportProgressViewModelSuccessVisible.getValue();
                    }


                    // read safeUnbox(exportProgressViewModel.successVisible.getValue())
                    boolean exportProgressViewModelSuccessVisibleSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(exportProgressViewModelSuccessVisibleGetValue);
                    // safeUnbox turns a null Boolean into false; for example, a LiveData holding
                    // no value yet gives false and so View.GONE.
                    if ((dirtyFlags & 0x301L) != 0) {
                        // Records the chosen branch as 0x800 for true and 0x400 for false, but
                        // only in the local copy.
                        if (exportProgressViewModelSuccessVisibleSafeUnbox) {
                            dirtyFlags |= 0x800L;
                        }
                        else {
                            dirtyFlags |= 0x400L;
                        }
                    }


                    // read (exportProgressViewModel.successVisible.getValue()) ? (View.VISIBLE) : (View.GONE)
                    exportProgressViewModelSuccessVisibleViewVisible = ((exportProgressViewModelSuccessVisibleSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x302 means hintText changed, the view model was replaced, or a full invalidation; a
            // null LiveData or null value leaves the hint text null.
            if ((dirtyFlags & 0x302L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.hintText
                        exportProgressViewModelHintText = exportProgressViewModel.getHintText();
                    }
                    updateLiveDataRegistration(1, exportProgressViewModelHintText);


                    if (exportProgressViewModelHintText != null) {
                        // read exportProgressViewModel.hintText.getValue()
                        exportProgressViewModelHintTextValue = exportProgressViewModelHintText.getValue();
                    }
            }
            // 0x304 covers failVisible; it follows the same null-to-GONE path as successVisible,
            // recording 0x8000 or 0x4000 locally.
            if ((dirtyFlags & 0x304L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.failVisible
                        exportProgressViewModelFailVisible = exportProgressViewModel.getFailVisible();
                    }
                    updateLiveDataRegistration(2, exportProgressViewModelFailVisible);


                    if (exportProgressViewModelFailVisible != null) {
                        // read exportProgressViewModel.failVisible.getValue()
                        exportProgressViewModelFailVisibleGetValue = exportProgressViewModelFailVisible.getValue();
                    }


                    // read safeUnbox(exportProgressViewModel.failVisible.getValue())
                    boolean exportProgressViewModelFailVisibleSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(exportProgressViewModelFailVisibleGetValue);
                    if ((dirtyFlags & 0x304L) != 0) {
                        if (exportProgressViewModelFailVisibleSafeUnbox) {
                            dirtyFlags |= 0x8000L;
                        }
                        else {
                            dirtyFlags |= 0x4000L;
                        }
                    }


                    // read (exportProgressViewModel.failVisible.getValue()) ? (View.VISIBLE) : (View.GONE)
                    exportProgressViewModelFailVisibleViewVisible = ((exportProgressViewModelFailVisibleSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x308 covers exportProgressVisible, recording 0x2000 or 0x1000 locally depending on
            // the unboxed value.
            if ((dirtyFlags & 0x308L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.exportProgressVisible
                        exportProgressViewModelExportProgressVisible = exportProgressViewModel.getExportProgressVisible();
                    }
                    updateLiveDataRegistration(3, exportProgressViewModelExportProgressVisible);


                    if (exportProgressViewModelExportProgressVisible != null) {
                        // read exportProgressViewModel.exportProgressVisible.getValue()
                        exportProgressViewModelExportProgressVisibleGetValue = exportProgressViewModelExportProgressVisible.getValue();
                    }


                    // read safeUnbox(exportProgressViewModel.exportProgressVisible.getValue())
                    boolean exportProgressViewModelExportProgressVisibleSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(exportProgressViewModelExportProgressVisibleGetValue);
                    if ((dirtyFlags & 0x308L) != 0) {
                        if (exportProgressViewModelExportProgressVisibleSafeUnbox) {
                            dirtyFlags |= 0x2000L;
                        }
                        else {
                            dirtyFlags |= 0x1000L;
                        }
                    }


                    // read (exportProgressViewModel.exportProgressVisible.getValue()) ? (View.VISIBLE) : (View.GONE)
                    exportProgressViewModelExportProgressVisibleViewVisible = ((exportProgressViewModelExportProgressVisibleSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x310 covers warningText; with no view model the warning text is set to null.
            if ((dirtyFlags & 0x310L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.warningText
                        exportProgressViewModelWarningText = exportProgressViewModel.getWarningText();
                    }
                    updateLiveDataRegistration(4, exportProgressViewModelWarningText);


                    if (exportProgressViewModelWarningText != null) {
                        // read exportProgressViewModel.warningText.getValue()
                        exportProgressViewModelWarningTextValue = exportProgressViewModelWarningText.getValue();
                    }
            }
            // 0x320 covers exportTitleText, read under the same null checks.
            if ((dirtyFlags & 0x320L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.exportTitleText
                        exportProgressViewModelExportTitleText = exportProgressViewModel.getExportTitleText();
                    }
                    updateLiveDataRegistration(5, exportProgressViewModelExportTitleText);


                    if (exportProgressViewModelExportTitleText != null) {
                        // read exportProgressViewModel.exportTitleText.getValue()
                        exportProgressViewModelExportTitleTextValue = exportProgressViewModelExportTitleText.getValue();
                    }
            }
            // 0x340 covers progressText, which feeds mboundView3.
            if ((dirtyFlags & 0x340L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.progressText
                        exportProgressViewModelProgressText = exportProgressViewModel.getProgressText();
                    }
                    updateLiveDataRegistration(6, exportProgressViewModelProgressText);


                    if (exportProgressViewModelProgressText != null) {
                        // read exportProgressViewModel.progressText.getValue()
                        exportProgressViewModelProgressTextValue = exportProgressViewModelProgressText.getValue();
                    }
            }
            // 0x380 covers messageText, one value that feeds two views below.
            if ((dirtyFlags & 0x380L) != 0) {

                    if (exportProgressViewModel != null) {
                        // read exportProgressViewModel.messageText
                        exportProgressViewModelMessageText = exportProgressViewModel.getMessageText();
                    }
                    updateLiveDataRegistration(7, exportProgressViewModelMessageText);


                    if (exportProgressViewModelMessageText != null) {
                        // read exportProgressViewModel.messageText.getValue()
                        exportProgressViewModelMessageTextValue = exportProgressViewModelMessageText.getValue();
                    }
            }
        }
        // Listeners are attached only on a full invalidation; replacing the view model does not
        // re-attach them because each click reads the current field.
        if ((dirtyFlags & 0x200L) != 0) {

            this.exportCancelButton.setOnClickListener(mCallback5);
            this.exportDoneOkButton.setOnClickListener(mCallback6);
            this.exportFailOkButton.setOnClickListener(mCallback7);
        }
        // Both message views get the same string; which one the user sees depends on the separate
        // success and fail visibility bits.
        if ((dirtyFlags & 0x380L) != 0) {

            // The adapter leaves the view alone when the new text equals the current one, so
            // redundant writes here do not cause extra layout.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportFailMessage, exportProgressViewModelMessageTextValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportSuccessMessage, exportProgressViewModelMessageTextValue);
        }
        // The hint pair shares hintText the same way the message pair shares messageText.
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportFailMessageHint, exportProgressViewModelHintTextValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportSuccessMessageHint, exportProgressViewModelHintTextValue);
        }
        // Each visibility write uses the int computed above; if its block did not run this pass,
        // this write is skipped too, because both check the same mask.
        if ((dirtyFlags & 0x304L) != 0) {

            this.exportFailView.setVisibility(exportProgressViewModelFailVisibleViewVisible);
        }
        // exportProgressView shows only while exportProgressVisible holds true; null or false
        // gives GONE.
        if ((dirtyFlags & 0x308L) != 0) {

            this.exportProgressView.setVisibility(exportProgressViewModelExportProgressVisibleViewVisible);
        }
        // exportSuccessView follows successVisible by the same rule.
        if ((dirtyFlags & 0x301L) != 0) {

            this.exportSuccessView.setVisibility(exportProgressViewModelSuccessVisibleViewVisible);
        }
        // Skipped unless bit 0x20, 0x100 or 0x200 was set, so an unrelated LiveData change does
        // not reset the title.
        if ((dirtyFlags & 0x320L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportTitle, exportProgressViewModelExportTitleTextValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exportWarning, exportProgressViewModelWarningTextValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            // mboundView3 is the only view fed by progressText.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, exportProgressViewModelProgressTextValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each OnClickListener in the constructor; an id with no case
        // does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // exportProgressViewModel
                com.dortedex.acs.video.playback.export.ExportProgressViewModel exportProgressViewModel = mExportProgressViewModel;
                // exportProgressViewModel != null
                boolean exportProgressViewModelJavaLangObjectNull = false;



                // A click while no view model is set does nothing rather than throwing.
                exportProgressViewModelJavaLangObjectNull = (exportProgressViewModel) != (null);
                if (exportProgressViewModelJavaLangObjectNull) {


                    exportProgressViewModel.onCancelClick();
                }
                break;
            }
            // Case 2 is the done OK button and case 3 below is the fail OK button; both call the
            // same onOkClick, so the view model cannot tell which panel was dismissed.
            case 2: {
                // localize variables for thread safety
                // exportProgressViewModel
                com.dortedex.acs.video.playback.export.ExportProgressViewModel exportProgressViewModel = mExportProgressViewModel;
                // exportProgressViewModel != null
                boolean exportProgressViewModelJavaLangObjectNull = false;



                exportProgressViewModelJavaLangObjectNull = (exportProgressViewModel) != (null);
                if (exportProgressViewModelJavaLangObjectNull) {


                    exportProgressViewModel.onOkClick();
                }
                break;
            }
            // Fail OK button, id 3; same null check and handler as case 2.
            case 3: {
                // localize variables for thread safety
                // exportProgressViewModel
                com.dortedex.acs.video.playback.export.ExportProgressViewModel exportProgressViewModel = mExportProgressViewModel;
                // exportProgressViewModel != null
                boolean exportProgressViewModelJavaLangObjectNull = false;



                exportProgressViewModelJavaLangObjectNull = (exportProgressViewModel) != (null);
                if (exportProgressViewModelJavaLangObjectNull) {


                    exportProgressViewModel.onOkClick();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): exportProgressViewModel.successVisible
        flag 1 (0x2L): exportProgressViewModel.hintText
        flag 2 (0x4L): exportProgressViewModel.failVisible
        flag 3 (0x8L): exportProgressViewModel.exportProgressVisible
        flag 4 (0x10L): exportProgressViewModel.warningText
        flag 5 (0x20L): exportProgressViewModel.exportTitleText
        flag 6 (0x40L): exportProgressViewModel.progressText
        flag 7 (0x80L): exportProgressViewModel.messageText
        flag 8 (0x100L): exportProgressViewModel
        flag 9 (0x200L): null
        flag 10 (0x400L): exportProgressViewModel.successVisible.getValue() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): exportProgressViewModel.successVisible.getValue() ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): exportProgressViewModel.exportProgressVisible.getValue() ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): exportProgressViewModel.exportProgressVisible.getValue() ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): exportProgressViewModel.failVisible.getValue() ? View.VISIBLE : View.GONE
        flag 15 (0x8000L): exportProgressViewModel.failVisible.getValue() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
