/*
 * Binds one list row's views to a SystemListRowViewModel: title and subtitle text, a type icon, an
 * edit icon whose drawable depends on an enabled flag, and click, long-click and edit-icon
 * listeners. Setting the view model, or a change in one of its four observable fields, sets a bit
 * in mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * lock, re-registers observers, reads the current values and pushes only the affected ones to the
 * views. Bits 0x10 (view model replaced) and 0x20 (invalidateAll) refresh every group, while bits
 * 0x1 to 0x8 each refresh one field.
 */
package com.dortedex.acs.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

public class SystemListItemBindingImpl extends SystemListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the system_info view in slot 5 of the six-slot array that mapBindings fills, which the
     * private constructor casts to the RelativeLayout it passes on.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.system_info, 5);
    }
    // variables
    @Nullable
    private OnClickListenerImpl1 mListElementViewModelRowClickOnClickSystemRowAndroidViewView;
    @Nullable
    private OnClickListenerImpl mListElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView;
    @Nullable
    private OnLongClickListenerImpl mListElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView;

    public SystemListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the size of the bindings array, covering slots 0 to 5 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SystemListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable fields this binding can watch, matching local ids 0 to
        // 3 used by updateRegistration and onFieldChange; slots map as 0 row container, 1 type
        // icon, 2 title, 3 subtitle, 4 edit icon, 5 system_info.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.systemEditIcon.setTag(null);
        this.systemRowContainer.setTag(null);
        this.systemRowSubtitle.setTag(null);
        this.systemRowTitle.setTag(null);
        this.systemTypeIcon.setTag(null);
        setRootTag(root);
        // Marking everything dirty here makes the first executeBindings run every group even if no
        // view model has been set yet, in which case the views get null text, null drawables
        // except the disabled edit icon, and null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 alone is enough because it is part of every group mask (0x31, 0x32,
                // 0x30, 0x34, 0x38), so all views are refreshed; assigning rather than OR-ing
                // drops the all-ones starting value.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings stay pending while any dirty bit remains; executeBindings resets the flags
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
        // Only id 19 is accepted, the same id setListElementViewModel reports through
        // notifyPropertyChanged; any other id returns false so the caller knows this row has no
        // such variable, and an object of the wrong type under id 19 fails the cast.
        if (19 == variableId) {
            setListElementViewModel((com.dortedex.acs.systemlist.SystemListRowViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setListElementViewModel(@Nullable com.dortedex.acs.systemlist.SystemListRowViewModel ListElementViewModel) {
        // Bit 0x10 is included in every group mask through 0x30, so swapping the view model
        // refreshes all views and moves the field observers to the new model's observables.
        this.mListElementViewModel = ListElementViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings (0 title, 1
        // subtitle, 2 edit-icon enabled, 3 type icon); returning true tells the caller the change
        // needs a rebind, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeListElementViewModelSystemTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeListElementViewModelRowSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeListElementViewModelSystemEditIconEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeListElementViewModelSystemTypeIcon((androidx.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeListElementViewModelSystemTitle(androidx.databinding.ObservableField<java.lang.String> ListElementViewModelSystemTitle, int fieldId) {
        // Only fieldId 0, the id an observable reports when its whole value changes, marks the
        // title dirty; any other property id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListElementViewModelRowSubtitle(androidx.databinding.ObservableField<java.lang.String> ListElementViewModelRowSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListElementViewModelSystemEditIconEnabled(androidx.databinding.ObservableBoolean ListElementViewModelSystemEditIconEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListElementViewModelSystemTypeIcon(androidx.databinding.ObservableField<android.graphics.drawable.Drawable> ListElementViewModelSystemTypeIcon, int fieldId) {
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
        // Copying and clearing the flags together under the lock means a change that arrives
        // during this pass sets fresh bits and triggers another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acs.systemlist.SystemListRowViewModel listElementViewModel = mListElementViewModel;
        androidx.databinding.ObservableField<java.lang.String> listElementViewModelSystemTitle = null;
        java.lang.String listElementViewModelSystemTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> listElementViewModelRowSubtitle = null;
        java.lang.String listElementViewModelRowSubtitleGet = null;
        OnClickListenerImpl1 listElementViewModelRowClickOnClickSystemRowAndroidViewView = null;
        androidx.databinding.ObservableBoolean listElementViewModelSystemEditIconEnabled = null;
        android.graphics.drawable.Drawable listElementViewModelSystemEditIconEnabledDrawable = null;
        androidx.databinding.ObservableField<android.graphics.drawable.Drawable> listElementViewModelSystemTypeIcon = null;
        android.graphics.drawable.Drawable listElementViewModelSystemTypeIconGet = null;
        OnLongClickListenerImpl listElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView = null;
        boolean listElementViewModelSystemEditIconEnabledGet = false;
        OnClickListenerImpl listElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView = null;

        // 0x3f covers bits 0 to 5, every bit that any group below checks.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Each group runs when its own field bit or bit 0x10/0x20 is set; for example a title
            // change sets 0x1, and 0x1 & 0x31 is nonzero while 0x1 & 0x32 is zero, so only the
            // title is re-read and re-applied.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (listElementViewModel != null) {
                        // read listElementViewModel.systemTitle
                        listElementViewModelSystemTitle = listElementViewModel.systemTitle;
                    }
                    // Registering slot 0 to the current observable means that after a view model
                    // swap only the new title field triggers rebinds; passing null (no view model)
                    // leaves no title observer.
                    updateRegistration(0, listElementViewModelSystemTitle);


                    if (listElementViewModelSystemTitle != null) {
                        // read listElementViewModel.systemTitle.get()
                        listElementViewModelSystemTitleGet = listElementViewModelSystemTitle.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (listElementViewModel != null) {
                        // read listElementViewModel.rowSubtitle
                        listElementViewModelRowSubtitle = listElementViewModel.rowSubtitle;
                    }
                    updateRegistration(1, listElementViewModelRowSubtitle);


                    if (listElementViewModelRowSubtitle != null) {
                        // read listElementViewModel.rowSubtitle.get()
                        listElementViewModelRowSubtitleGet = listElementViewModelRowSubtitle.get();
                    }
            }
            // The listeners depend only on which view model is set, not on its fields, so this
            // mask leaves out bits 0 to 3.
            if ((dirtyFlags & 0x30L) != 0) {

                    // The three listener objects are created once and reused across rebinds, with
                    // setValue retargeting them; when the view model is null these locals stay
                    // null and the views get their listeners removed.
                    if (listElementViewModel != null) {
                        // read (listElementViewModel::onClickSystemRow)
                        listElementViewModelRowClickOnClickSystemRowAndroidViewView = (((mListElementViewModelRowClickOnClickSystemRowAndroidViewView == null) ? (mListElementViewModelRowClickOnClickSystemRowAndroidViewView = new OnClickListenerImpl1()) : mListElementViewModelRowClickOnClickSystemRowAndroidViewView).setValue(listElementViewModel));
                        // read (listElementViewModel::onClickSystemEditIcon)
                        listElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView = (((mListElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView == null) ? (mListElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView = new OnClickListenerImpl()) : mListElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView).setValue(listElementViewModel));
                        // read (listElementViewModel::onLongClickSystemRow)
                        listElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView = (((mListElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView == null) ? (mListElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView = new OnLongClickListenerImpl()) : mListElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView).setValue(listElementViewModel));
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (listElementViewModel != null) {
                        // read listElementViewModel.systemEditIconEnabled
                        listElementViewModelSystemEditIconEnabled = listElementViewModel.systemEditIconEnabled;
                    }
                    updateRegistration(2, listElementViewModelSystemEditIconEnabled);


                    if (listElementViewModelSystemEditIconEnabled != null) {
                        // read listElementViewModel.systemEditIconEnabled.get()
                        listElementViewModelSystemEditIconEnabledGet = listElementViewModelSystemEditIconEnabled.get();
                    }
                if((dirtyFlags & 0x34L) != 0) {
                    if(listElementViewModelSystemEditIconEnabledGet) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read listElementViewModel.systemEditIconEnabled.get() ? R.drawable.ic_info : R.drawable.ic_info_disabled
                    listElementViewModelSystemEditIconEnabledDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.systemEditIcon.getContext(), listElementViewModelSystemEditIconEnabledGet ? R.drawable.ic_info : R.drawable.ic_info_disabled);
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (listElementViewModel != null) {
                        // read listElementViewModel.systemTypeIcon
                        listElementViewModelSystemTypeIcon = listElementViewModel.systemTypeIcon;
                    }
                    updateRegistration(3, listElementViewModelSystemTypeIcon);


                    if (listElementViewModelSystemTypeIcon != null) {
                        // read listElementViewModel.systemTypeIcon.get()
                        listElementViewModelSystemTypeIconGet = listElementViewModelSystemTypeIcon.get();
                    }
            }
        }
        // Apply phase: each view is written only when its group's mask matched, using the values
        // read above.
        if ((dirtyFlags & 0x30L) != 0) {

            this.systemEditIcon.setOnClickListener(listElementViewModelOnClickSystemEditIconAndroidViewViewAndroidViewView);
            this.systemRowContainer.setOnClickListener(listElementViewModelRowClickOnClickSystemRowAndroidViewView);
            this.systemRowContainer.setOnLongClickListener(listElementViewModelRowLongClickOnLongClickSystemRowAndroidViewView);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.systemEditIcon, listElementViewModelSystemEditIconEnabledDrawable);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemRowSubtitle, listElementViewModelRowSubtitleGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemRowTitle, listElementViewModelSystemTitleGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.systemTypeIcon, listElementViewModelSystemTypeIconGet);
        }
    }
    // Listener Stub Implementations
    public static class OnLongClickListenerImpl implements android.view.View.OnLongClickListener {
        private com.dortedex.acs.systemlist.SystemListRowViewModel value;
        /**
         * Returning null for a null view model gives the view no listener at all rather than one
         * that would dereference null when the row is clicked.
         */
        public OnLongClickListenerImpl setValue(com.dortedex.acs.systemlist.SystemListRowViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public boolean onLongClick(android.view.View view) {
            // The view model's return value decides whether the long click is consumed.
            return this.value.onLongClickSystemRow(view);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener {
        private com.dortedex.acs.systemlist.SystemListRowViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.acs.systemlist.SystemListRowViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onClickSystemRow(view);
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private com.dortedex.acs.systemlist.SystemListRowViewModel value;
        public OnClickListenerImpl setValue(com.dortedex.acs.systemlist.SystemListRowViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onClickSystemEditIcon(view);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ListElementViewModel.systemTitle
        flag 1 (0x2L): ListElementViewModel.rowSubtitle
        flag 2 (0x4L): ListElementViewModel.systemEditIconEnabled
        flag 3 (0x8L): ListElementViewModel.systemTypeIcon
        flag 4 (0x10L): listElementViewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): ListElementViewModel.systemEditIconEnabled.get() ? R.drawable.ic_info : R.drawable.ic_info_disabled == false
        flag 7 (0x80L): ListElementViewModel.systemEditIconEnabled.get() ? R.drawable.ic_info : R.drawable.ic_info_disabled == true
    flag mapping end*/
}
