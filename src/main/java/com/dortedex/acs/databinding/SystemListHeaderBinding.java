/*
 * Declares the binding for the system_list_header layout: it exposes the title TextView and a
 * SystemListTitleViewModel variable. A subclass implements the setter and the view updates. The
 * inflate overloads without a component pass the default DataBindingComponent to the overloads
 * that inflate R.layout.system_list_header through inflateInternal, while bind wraps a view that
 * is already inflated.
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
import com.dortedex.acs.systemlist.SystemListTitleViewModel;

public abstract class SystemListHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView systemListHeaderTitle;

  @Bindable
  protected SystemListTitleViewModel mListTitleViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass can watch.
   */
  protected SystemListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView systemListHeaderTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.systemListHeaderTitle = systemListHeaderTitle;
  }

  public abstract void setListTitleViewModel(@Nullable SystemListTitleViewModel listTitleViewModel);

  @Nullable
  public SystemListTitleViewModel getListTitleViewModel() {
    return mListTitleViewModel;
  }

  @NonNull
  public static SystemListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SystemListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SystemListHeaderBinding>inflateInternal(inflater, R.layout.system_list_header, root, attachToRoot, component);
  }

  @NonNull
  public static SystemListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SystemListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the view gets no layout parameters from a
    // parent.
    return ViewDataBinding.<SystemListHeaderBinding>inflateInternal(inflater, R.layout.system_list_header, null, false, component);
  }

  public static SystemListHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SystemListHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding lookup which binding class to build for the given view.
    return (SystemListHeaderBinding)bind(component, view, R.layout.system_list_header);
  }
}
