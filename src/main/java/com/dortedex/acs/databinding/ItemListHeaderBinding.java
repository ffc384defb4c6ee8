/*
 * Base binding for the item-list header layout: one title TextView and a bindable title model. The
 * inflate overloads and bind overloads all resolve to ViewDataBinding calls keyed on the
 * item_list_header layout id, each plain overload filling in the default component. A subclass
 * supplies setListTitleViewModel.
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
import com.dortedex.acs.itemlist.ItemListTitleViewModel;

public abstract class ItemListHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemListHeaderTitle;

  /**
   * Read by getListTitleViewModel; stays null until a subclass setter stores a model.
   */
  @Bindable
  protected ItemListTitleViewModel mListTitleViewModel;

  protected ItemListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemListHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemListHeaderTitle = itemListHeaderTitle;
  }

  public abstract void setListTitleViewModel(@Nullable ItemListTitleViewModel listTitleViewModel);

  @Nullable
  public ItemListTitleViewModel getListTitleViewModel() {
    return mListTitleViewModel;
  }

  @NonNull
  public static ItemListHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Same as the component overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The returned binding already owns the inflated view tree; attachToRoot decides whether that
    // tree is added to root.
    return ViewDataBinding.<ItemListHeaderBinding>inflateInternal(inflater, R.layout.item_list_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Builds a detached view with no parent layout params.
    return ViewDataBinding.<ItemListHeaderBinding>inflateInternal(inflater, R.layout.item_list_header, null, false, component);
  }

  public static ItemListHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemListHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view whose layout is item_list_header; anything else does not yield this type.
    return (ItemListHeaderBinding)bind(component, view, R.layout.item_list_header);
  }
}
