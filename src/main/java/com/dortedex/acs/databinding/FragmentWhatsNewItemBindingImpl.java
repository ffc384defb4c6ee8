/*
 * Binds a FeatureItemViewModel to the what's-new item layout. setFeature stores the model, marks
 * it dirty and requests a rebind. executeBindings later copies the model's title, description and
 * image into the three views. A bitmask of pending changes, guarded by the instance lock, is what
 * connects the setters to the rebind that applies them.
 */
package com.dortedex.acs.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentWhatsNewItemBindingImpl extends FragmentWhatsNewItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 means the feature changed, and bit 0x2 means a full invalidation. The initial
     * all-ones value is replaced by 0x2 in the constructor.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public FragmentWhatsNewItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views into an array by index: 0 is the root, 1 the image, 2 the
        // title and 3 the description. The private constructor relies on this order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentWhatsNewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags the views were found by stops them being treated as still unbound.
        this.rootLayout.setTag(null);
        this.whatsNewDescription.setTag(null);
        this.whatsNewImage.setTag(null);
        this.whatsNewTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x2 forces executeBindings to refresh every view even if no feature
                // was set. With no feature, all three views are then set to null.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work left to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the binding id of the "feature" variable
        if (16 == variableId) {
            setFeature((com.dortedex.acs.whatsnew.FeatureItemViewModel) variable);
        }
        else {
            // Unknown variable IDs are ignored, and false tells the caller nothing was set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFeature(@Nullable com.dortedex.acs.whatsnew.FeatureItemViewModel Feature) {
        this.mFeature = Feature;
        synchronized(this) {
            // OR keeps an invalidation already pending. Just after construction the flags go from
            // 0x2 to 0x3, and both bits pass the 0x3 check in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared atomically, so a setFeature that arrives during the
            // view updates sets a fresh bit and causes another pass.
            mDirtyFlags = 0;
        }
        java.lang.String featureDescription = null;
        android.text.SpannableString featureTitle = null;
        android.graphics.drawable.Drawable featureImage = null;
        com.dortedex.acs.whatsnew.FeatureItemViewModel feature = mFeature;

        // Either bit (0x1 or 0x2) triggers reading the model. A null feature leaves all three
        // values null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (feature != null) {
                    // read Feature.description
                    featureDescription = feature.getDescription();
                    // read Feature.title
                    featureTitle = feature.getTitle();
                    // read Feature.image
                    featureImage = feature.getImage();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // All three views are written together, so a null feature clears the title, the
            // description and the image at once.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.whatsNewDescription, featureDescription);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.whatsNewImage, featureImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.whatsNewTitle, featureTitle);
        }
    }
}
