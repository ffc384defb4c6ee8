/*
 * Declares the binding for one row of the system list, built from the system_list_item layout. It
 * holds the row's six views (two icons, two layouts, a title and a subtitle) and a
 * SystemListRowViewModel variable. A subclass implements the setter. Overloads without a component
 * pass the default DataBindingComponent to those that inflate R.layout.system_list_item through
 * inflateInternal, and bind wraps a row view that is already inflated.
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
import com.dortedex.acs.systemlist.SystemListRowViewModel;

public abstract class SystemListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView systemEditIcon;

  @NonNull
  public final RelativeLayout systemInfo;

  @NonNull
  public final RelativeLayout systemRowContainer;

  @NonNull
  public final TextView systemRowSubtitle;

  @NonNull
  public final TextView systemRowTitle;

  @NonNull
  public final ImageView systemTypeIcon;

  @Bindable
  protected SystemListRowViewModel mListElementViewModel;

  /**
   * The views arrive already found by the subclass, and _localFieldCount is the number of
   * observable fields it can watch.
   */
  protected SystemListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView systemEditIcon, RelativeLayout systemInfo, RelativeLayout systemRowContainer,
      TextView systemRowSubtitle, TextView systemRowTitle, ImageView systemTypeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemEditIcon = systemEditIcon;
    this.systemInfo = systemInfo;
    this.systemRowContainer = systemRowContainer;
    this.systemRowSubtitle = systemRowSubtitle;
    this.systemRowTitle = systemRowTitle;
    this.systemTypeIcon = systemTypeIcon;
  }

  public abstract void setListElementViewModel(
      @Nullable SystemListRowViewModel listElementViewModel);

  @Nullable
  public SystemListRowViewModel getListElementViewModel() {
    return mListElementViewModel;
  }

  @NonNull
  public static SystemListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, which suits rows created for
    // a list container.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SystemListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SystemListItemBinding>inflateInternal(inflater, R.layout.system_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static SystemListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SystemListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the row gets no layout parameters from a
    // parent.
    return ViewDataBinding.<SystemListItemBinding>inflateInternal(inflater, R.layout.system_list_item, null, false, component);
  }

  public static SystemListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SystemListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding lookup which binding class to create for the given view.
    return (SystemListItemBinding)bind(component, view, R.layout.system_list_item);
  }
}
