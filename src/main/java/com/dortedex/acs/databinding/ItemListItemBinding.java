/*
 * Base binding for one row of the item list, exposing the row container, two icons and three text
 * views plus a bindable row model. All inflate and bind overloads forward to ViewDataBinding with
 * the item_list_item layout id, the shorter ones filling in the default component. The concrete
 * subclass stores the model and drives the row from it.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.dortedex.acs.R;
import com.dortedex.acs.itemlist.ItemListRowViewModel;

public abstract class ItemListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final ImageView systemEditIcon;

  @NonNull
  public final RelativeLayout systemRowContainer;

  @NonNull
  public final TextView systemRowSubtitle;

  @NonNull
  public final TextView systemRowTitle;

  @NonNull
  public final ImageView systemTypeIcon;

  /**
   * Read by getListElementViewModel; remains null until setListElementViewModel in a subclass
   * stores a model.
   */
  @Bindable
  protected ItemListRowViewModel mListElementViewModel;

  protected ItemListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView secondaryText,
      ImageView systemEditIcon,
      RelativeLayout systemRowContainer,
      TextView systemRowSubtitle,
      TextView systemRowTitle,
      ImageView systemTypeIcon) {
    // The local field count passed here sets how many observables the subclass can register.
    super(_bindingComponent, _root, _localFieldCount);
    this.secondaryText = secondaryText;
    this.systemEditIcon = systemEditIcon;
    this.systemRowContainer = systemRowContainer;
    this.systemRowSubtitle = systemRowSubtitle;
    this.systemRowTitle = systemRowTitle;
    this.systemTypeIcon = systemTypeIcon;
  }

  public abstract void setListElementViewModel(@Nullable ItemListRowViewModel listElementViewModel);

  @Nullable
  public ItemListRowViewModel getListElementViewModel() {
    return mListElementViewModel;
  }

  @NonNull
  public static ItemListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Equivalent to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates the row layout and returns its binding; when attachToRoot is false root only
    // supplies layout params.
    return ViewDataBinding.<ItemListItemBinding>inflateInternal(inflater, R.layout.item_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ItemListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Creates a row with no parent, as when a caller attaches it later.
    return ViewDataBinding.<ItemListItemBinding>inflateInternal(inflater, R.layout.item_list_item, null, false, component);
  }

  public static ItemListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from item_list_item for this cast to hold.
    return (ItemListItemBinding)bind(component, view, R.layout.item_list_item);
  }
}
