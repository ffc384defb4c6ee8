/*
 * Base binding for the whats-new item layout, holding its two text views, one image view and the
 * bindable feature model. Every inflate and bind overload ends in a ViewDataBinding call with the
 * same layout id, so the concrete binding class is chosen by that library, not here. Setting the
 * feature is left to the concrete subclass.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dortedex.acs.R;
import com.dortedex.acs.whatsnew.FeatureItemViewModel;

public abstract class FragmentWhatsNewItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView whatsNewDescription;

  @NonNull
  public final ImageView whatsNewImage;

  @NonNull
  public final TextView whatsNewTitle;

  /**
   * Set only through setFeature in a subclass; null until then, and getFeature returns it as is.
   */
  @Bindable
  protected FeatureItemViewModel mFeature;

  protected FragmentWhatsNewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView whatsNewDescription,
      ImageView whatsNewImage,
      TextView whatsNewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.whatsNewDescription = whatsNewDescription;
    this.whatsNewImage = whatsNewImage;
    this.whatsNewTitle = whatsNewTitle;
  }

  public abstract void setFeature(@Nullable FeatureItemViewModel feature);

  @Nullable
  public FeatureItemViewModel getFeature() {
    return mFeature;
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; root may be null only when
    // nothing is attached.
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root view gets no layout params from a container.
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, null, false, component);
  }

  public static FragmentWhatsNewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWhatsNewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from this same layout.
    return (FragmentWhatsNewItemBinding)bind(component, view, R.layout.fragment_whats_new_item);
  }
}
