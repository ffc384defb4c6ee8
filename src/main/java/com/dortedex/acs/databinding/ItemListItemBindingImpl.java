/*
 * Binds one list row to an ItemListRowViewModel with eight observable fields: icon, title,
 * subtitle, subtitle visibility, secondary icon and its visibility, secondary text and its
 * visibility. Each field is registered in its own slot 0 to 7, and a change in any slot marks the
 * row dirty. Click, long-click and edit-icon listeners forward to whichever model is set at the
 * moment of the event. Every rebind rewrites all eight view properties from the current model,
 * hiding the optional views when their flag is missing or false.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortedex.acs.itemlist.ItemListRowViewModel;

public class ItemListItemBindingImpl extends ItemListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // 0x1: a field of listElementViewModel, 0x2: listElementViewModel, 0x4: everything
    private long mDirtyFlags = -1L;

    public ItemListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 root row container, 1 type icon, 2 title, 3 subtitle, 4 secondary icon, 5 secondary text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order differs from the parameter order: container is 0, type icon 1, title 2, subtitle
     * 3, edit icon 4, secondary text 5.
     */
    private ItemListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 observable fields of the row model.
        super(bindingComponent, root, 8
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.secondaryText.setTag(null);
        this.systemEditIcon.setTag(null);
        this.systemRowContainer.setTag(null);
        this.systemRowSubtitle.setTag(null);
        this.systemRowTitle.setTag(null);
        this.systemTypeIcon.setTag(null);
        setRootTag(root);
        // Listeners read the model field on each event, so swapping models needs no re-wiring.
        this.systemRowContainer.setOnClickListener(v -> {
            ItemListRowViewModel viewModel = mListElementViewModel;
            if (viewModel != null) {
                viewModel.rowClicked();
            }
        });
        this.systemRowContainer.setOnLongClickListener(v -> {
            ItemListRowViewModel viewModel = mListElementViewModel;
            // With no model the long click returns false and is left unconsumed.
            return viewModel != null && viewModel.rowLongClicked();
        });
        this.systemEditIcon.setOnClickListener(v -> {
            ItemListRowViewModel viewModel = mListElementViewModel;
            if (viewModel != null) {
                viewModel.secondaryIconClicked();
            }
        });
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (com.dortedex.acs.BR.listElementViewModel == variableId) {
            setListElementViewModel((ItemListRowViewModel) variable);
            return true;
        }
        return false;
    }

    public void setListElementViewModel(@Nullable ItemListRowViewModel ListElementViewModel) {
        this.mListElementViewModel = ListElementViewModel;
        // Any pending bits are kept; the model bit is added.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dortedex.acs.BR.listElementViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Unlike the header, the slot is not checked: a change in any of the eight fields sets the
        // same 0x1 bit, so the whole row rebinds.
        if (fieldId == com.dortedex.acs.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the slot on the given field, or drops it when null, then returns its value or
     * null.
     */
    private <T> T read(int localFieldId, @Nullable ObservableField<T> field) {
        updateRegistration(localFieldId, field);
        return field != null ? field.get() : null;
    }

    private static int visibility(@Nullable Boolean visible) {
        // Null unboxes to false, so a missing flag hides the view with GONE rather than leaving
        // space.
        return ViewDataBinding.safeUnbox(visible) ? View.VISIBLE : View.GONE;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Any of the three bits means a rebind; each pass redoes all eight reads even if one field
        // changed.
        if ((dirtyFlags & 0x7L) == 0) {
            return;
        }
        ItemListRowViewModel viewModel = mListElementViewModel;
        boolean hasModel = viewModel != null;
        // With no model every read passes null, leaving empty icons and text and the three
        // optional views GONE.
        this.systemTypeIcon.setImageDrawable(read(0, hasModel ? viewModel.getIcon() : null));
        TextViewBindingAdapter.setText(this.systemRowTitle, read(1, hasModel ? viewModel.getTitle() : null));
        TextViewBindingAdapter.setText(this.systemRowSubtitle, read(2, hasModel ? viewModel.getSubTitle() : null));
        this.systemRowSubtitle.setVisibility(visibility(read(3, hasModel ? viewModel.getSubTitleVisible() : null)));
        this.systemEditIcon.setImageDrawable(read(4, hasModel ? viewModel.getSecondaryIcon() : null));
        this.systemEditIcon.setVisibility(visibility(read(5, hasModel ? viewModel.getSecondaryIconVisible() : null)));
        TextViewBindingAdapter.setText(this.secondaryText, read(6, hasModel ? viewModel.getSecondaryText() : null));
        this.secondaryText.setVisibility(visibility(read(7, hasModel ? viewModel.getSecondaryTextVisible() : null)));
    }
}
