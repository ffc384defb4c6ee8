/*
 * Keeps the views of a system description screen in step with a SystemDescriptionViewModel. Each
 * of six observable fields on the view model drives one or two view properties, and a bitmask in
 * mDirtyFlags records which sources changed since the last pass. The setter and the field-change
 * handlers OR bits into the mask and request a rebind. executeBindings then takes and clears the
 * mask under the lock, re-reads only the flagged fields, re-attaches observers to them and writes
 * the results to the views. Every mask test includes bits 0x40 (view model replaced) and 0x80
 * (full invalidate), so either of them refreshes all views.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.systemlist.SystemDescriptionViewModel;

/**
 * The base class holds the four named views; this class adds the two layouts at slots 0 and 2 and
 * all change tracking.
 */
public class SystemDescriptionFragmentBindingImpl extends SystemDescriptionFragmentBinding  {

    /**
     * Both tables are null, so mapBindings gets no included-layout table and no id-to-slot table
     * and fills its slots only from tagged views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Root layout of the screen, kept so its tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Inner layout whose background is set from layoutBackground.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView2;

    public SystemDescriptionFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 sizes the view array to slots 0 to 5, which the private constructor casts one by
        // one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SystemDescriptionFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 here is the number of observable fields this binding can watch, matching local
        // field ids 0 to 5 in onFieldChange. It is not the view count. Slots 5, 4, 3 and 1 become
        // the manual-add button, the sign-in button, the description text and the header.
        super(bindingComponent, root, 6
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // The tags that mapBindings used to find these views are cleared once the views are held
        // in fields.
        this.addSystemManuallyButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.myAxisSignInButton.setTag(null);
        this.remoteSystemDescription.setTag(null);
        this.systemDescriptionHeader.setTag(null);
        // Stores this binding on the root view so a later bind on that view finds this instance.
        setRootTag(root);
        // Forces the first pass to write every view even with no view model set. Then the text is
        // null, visibility is 0 (VISIBLE), the bottom padding is 0f and the background is a
        // color-0 drawable.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not OR-ed: 0x80 alone is enough because every mask in executeBindings
                // contains it, so earlier pending bits add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the mask under the same lock that executeBindings uses to clear it, so a pass in
        // progress is seen consistently.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the variable id also sent by notifyPropertyChanged below. Any other id returns
        // false and changes nothing. A value of the wrong type under id 13 throws
        // ClassCastException.
        if (13 == variableId) {
            setDescriptionViewModel((SystemDescriptionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDescriptionViewModel(@Nullable SystemDescriptionViewModel DescriptionViewModel) {
        // The reference is stored before the bit is set, so the pass that sees 0x40 reads the new
        // view model; null is accepted and makes every field read as null or 0.
        this.mDescriptionViewModel = DescriptionViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Tells observers of this binding that its bindable view model property changed, before
        // the views are refreshed.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings, from 0 for
        // systemDescription to 5 for addSystemManuallyButtonVisibility. Returning true marks a
        // real change, and the base class then requests a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeDescriptionViewModelSystemDescription((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDescriptionViewModelSignInButtonVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeDescriptionViewModelLayoutBackground((androidx.databinding.ObservableInt) object, fieldId);
            case 3 :
                return onChangeDescriptionViewModelSystemDescriptionHeaderVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeDescriptionViewModelSystemDescriptionHeader((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeDescriptionViewModelAddSystemManuallyButtonVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelSystemDescription(androidx.databinding.ObservableField<java.lang.String> DescriptionViewModelSystemDescription, int fieldId) {
        // ObservableField and ObservableInt report a value change with property id 0; any other id
        // is ignored and returns false, so no rebind happens.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelSignInButtonVisibility(androidx.databinding.ObservableInt DescriptionViewModelSignInButtonVisibility, int fieldId) {
        // Bit 0x2 feeds both the sign-in button visibility and the description's bottom padding.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelLayoutBackground(androidx.databinding.ObservableInt DescriptionViewModelLayoutBackground, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelSystemDescriptionHeaderVisibility(androidx.databinding.ObservableInt DescriptionViewModelSystemDescriptionHeaderVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelSystemDescriptionHeader(androidx.databinding.ObservableField<java.lang.String> DescriptionViewModelSystemDescriptionHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescriptionViewModelAddSystemManuallyButtonVisibility(androidx.databinding.ObservableInt DescriptionViewModelAddSystemManuallyButtonVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock. A change that arrives during this pass
        // then sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String descriptionViewModelSystemDescriptionGet = null;
        // The view model is read once into a local, so the whole pass uses one instance even if
        // the setter runs meanwhile.
        com.dortedex.acs.systemlist.SystemDescriptionViewModel descriptionViewModel = mDescriptionViewModel;
        int descriptionViewModelSignInButtonVisibilityGet = 0;
        float descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x0Pxpx = 0;
        int descriptionViewModelLayoutBackgroundGet = 0;
        androidx.databinding.ObservableInt descriptionViewModelSystemDescriptionHeaderVisibility = null;
        java.lang.String descriptionViewModelSystemDescriptionHeaderGet = null;
        int descriptionViewModelSystemDescriptionHeaderVisibilityGet = 0;
        int descriptionViewModelAddSystemManuallyButtonVisibilityGet = 0;
        androidx.databinding.ObservableInt descriptionViewModelSignInButtonVisibility = null;
        androidx.databinding.ObservableInt descriptionViewModelAddSystemManuallyButtonVisibility = null;
        boolean descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x8 = false;
        androidx.databinding.ObservableInt descriptionViewModelLayoutBackground = null;
        androidx.databinding.ObservableField<java.lang.String> descriptionViewModelSystemDescriptionHeader = null;
        androidx.databinding.ObservableField<java.lang.String> descriptionViewModelSystemDescription = null;

        // 0xff covers flags 0 to 7; when none are set nothing is read, and every write test below
        // fails as well, because each is a subset of it.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0xc1L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.systemDescription
                        descriptionViewModelSystemDescription = descriptionViewModel.systemDescription;
                    }
                    // Moves the slot-0 listener to the current field and off any previous one; a
                    // null field simply leaves the slot unobserved, for example after the view
                    // model is cleared.
                    updateRegistration(0, descriptionViewModelSystemDescription);


                    // A null field leaves the text null, which clears the TextView.
                    if (descriptionViewModelSystemDescription != null) {
                        // read descriptionViewModel.systemDescription.get()
                        descriptionViewModelSystemDescriptionGet = descriptionViewModelSystemDescription.get();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.signInButtonVisibility
                        descriptionViewModelSignInButtonVisibility = descriptionViewModel.signInButtonVisibility;
                    }
                    // The field is re-registered on every pass that reads it, so replacing the
                    // view model moves the listener to the new instance's field.
                    updateRegistration(1, descriptionViewModelSignInButtonVisibility);


                    // A missing field counts as 0 (VISIBLE), giving padding 0f. Only a value of 8
                    // gives the description a bottom padding of list_view_description_padding,
                    // which getDimension returns in pixels as a float.
                    if (descriptionViewModelSignInButtonVisibility != null) {
                        // read descriptionViewModel.signInButtonVisibility.get()
                        descriptionViewModelSignInButtonVisibilityGet = descriptionViewModelSignInButtonVisibility.get();
                    }


                    // read (descriptionViewModel.signInButtonVisibility.get()) == (View.GONE)
                    descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x8 = (((descriptionViewModelSignInButtonVisibilityGet) == (8)) ? true : false);
                if((dirtyFlags & 0xc2L) != 0) {
                    if(descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x8) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read (descriptionViewModel.signInButtonVisibility.get()) == (View.GONE) ? remoteSystemDescription.getResources().getDimension(R.dimen.list_view_description_padding) : 0f
                    descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x0Pxpx = ((descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x8) ? (remoteSystemDescription.getResources().getDimension(R.dimen.list_view_description_padding)) : (0f));
            }
            // The value is used as a color, not a resource id, since it is wrapped directly into a
            // drawable below.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.layoutBackground
                        descriptionViewModelLayoutBackground = descriptionViewModel.layoutBackground;
                    }
                    updateRegistration(2, descriptionViewModelLayoutBackground);


                    if (descriptionViewModelLayoutBackground != null) {
                        // read descriptionViewModel.layoutBackground.get()
                        descriptionViewModelLayoutBackgroundGet = descriptionViewModelLayoutBackground.get();
                    }
            }
            // Header visibility has its own bit 0x8, separate from the header text's 0x10, so each
            // can change alone.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.systemDescriptionHeaderVisibility
                        descriptionViewModelSystemDescriptionHeaderVisibility = descriptionViewModel.systemDescriptionHeaderVisibility;
                    }
                    updateRegistration(3, descriptionViewModelSystemDescriptionHeaderVisibility);


                    if (descriptionViewModelSystemDescriptionHeaderVisibility != null) {
                        // read descriptionViewModel.systemDescriptionHeaderVisibility.get()
                        descriptionViewModelSystemDescriptionHeaderVisibilityGet = descriptionViewModelSystemDescriptionHeaderVisibility.get();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.systemDescriptionHeader
                        descriptionViewModelSystemDescriptionHeader = descriptionViewModel.systemDescriptionHeader;
                    }
                    updateRegistration(4, descriptionViewModelSystemDescriptionHeader);


                    if (descriptionViewModelSystemDescriptionHeader != null) {
                        // read descriptionViewModel.systemDescriptionHeader.get()
                        descriptionViewModelSystemDescriptionHeaderGet = descriptionViewModelSystemDescriptionHeader.get();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (descriptionViewModel != null) {
                        // read descriptionViewModel.addSystemManuallyButtonVisibility
                        descriptionViewModelAddSystemManuallyButtonVisibility = descriptionViewModel.addSystemManuallyButtonVisibility;
                    }
                    updateRegistration(5, descriptionViewModelAddSystemManuallyButtonVisibility);


                    if (descriptionViewModelAddSystemManuallyButtonVisibility != null) {
                        // read descriptionViewModel.addSystemManuallyButtonVisibility.get()
                        descriptionViewModelAddSystemManuallyButtonVisibilityGet = descriptionViewModelAddSystemManuallyButtonVisibility.get();
                    }
            }
        }
        // All reads finish before any view is written, and each write uses the same mask as its
        // read. For example, a change to systemDescriptionHeader sets only 0x10, which passes 0xd0
        // but not 0xc8, so the header text updates while its visibility is left as it was.
        if ((dirtyFlags & 0xe0L) != 0) {

            this.addSystemManuallyButton.setVisibility(descriptionViewModelAddSystemManuallyButtonVisibilityGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // convertColorToDrawable wraps the int in a ColorDrawable, so a value of 0 gives a
            // fully transparent background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView2, androidx.databinding.adapters.Converters.convertColorToDrawable(descriptionViewModelLayoutBackgroundGet));
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.myAxisSignInButton.setVisibility(descriptionViewModelSignInButtonVisibilityGet);
            // Written together with the button visibility because both come from bit 0x2.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.remoteSystemDescription, descriptionViewModelSignInButtonVisibilityBooleanViewGONE0x0Pxpx);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The description text is written only when bit 0x1, 0x40 or 0x80 is set.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.remoteSystemDescription, descriptionViewModelSystemDescriptionGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.systemDescriptionHeader, descriptionViewModelSystemDescriptionHeaderGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // Applied last, after the header text, within the same pass.
            this.systemDescriptionHeader.setVisibility(descriptionViewModelSystemDescriptionHeaderVisibilityGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): descriptionViewModel.systemDescription
        flag 1 (0x2L): descriptionViewModel.signInButtonVisibility
        flag 2 (0x4L): descriptionViewModel.layoutBackground
        flag 3 (0x8L): descriptionViewModel.systemDescriptionHeaderVisibility
        flag 4 (0x10L): descriptionViewModel.systemDescriptionHeader
        flag 5 (0x20L): descriptionViewModel.addSystemManuallyButtonVisibility
        flag 6 (0x40L): descriptionViewModel
        flag 7 (0x80L): null
        flag 8 (0x100L): descriptionViewModel.signInButtonVisibility.get()?remoteSystemDescription.getResources().getDimension(R.dimen.list_view_description_padding):0f
        flag 9 (0x200L): descriptionViewModel.signInButtonVisibility.get()?remoteSystemDescription.getResources().getDimension(R.dimen.list_view_description_padding):0f
    flag mapping end*/
}
