/*
 * Base binding for the item-page header layout, holding its title TextView and a bindable
 * page-title model. Each inflate and bind overload ends in a ViewDataBinding call with the
 * item_page_header layout id, the plain ones supplying the default component. The concrete
 * subclass implements the setter that stores the model.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dortedex.acs.R;
import com.dortedex.acs.itemlist.ItemPageTitleViewModel;

public abstract class ItemPageHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemPageHeaderTitle;

  /**
   * Returned by getPageTitleViewModel; null until a subclass setter stores a model.
   */
  @Bindable
  protected ItemPageTitleViewModel mPageTitleViewModel;

  protected ItemPageHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemPageHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemPageHeaderTitle = itemPageHeaderTitle;
  }

  public abstract void setPageTitleViewModel(@Nullable ItemPageTitleViewModel pageTitleViewModel);

  @Nullable
  public ItemPageTitleViewModel getPageTitleViewModel() {
    return mPageTitleViewModel;
  }

  @NonNull
  public static ItemPageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component in place of an explicit one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot controls whether the inflated header is added to root or only sized by it.
    return ViewDataBinding.<ItemPageHeaderBinding>inflateInternal(inflater, R.layout.item_page_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the header starts detached.
    return ViewDataBinding.<ItemPageHeaderBinding>inflateInternal(inflater, R.layout.item_page_header, null, false, component);
  }

  public static ItemPageHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPageHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_page_header.
    return (ItemPageHeaderBinding)bind(component, view, R.layout.item_page_header);
  }
}
