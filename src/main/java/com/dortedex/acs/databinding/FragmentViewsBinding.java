/*
 * Typed handle for the fragment_views layout: an info text, a container and a list, plus one
 * nullable ViewsViewModel. Static inflate and bind factories resolve the concrete subclass, which
 * implements the setter and keeps the views in step with the model.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.views.ViewsViewModel;

public abstract class FragmentViewsBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView infoText;

  @NonNull
  public final ConstraintLayout viewsContainer;

  @NonNull
  public final RecyclerView viewsList;

  /**
   * Null until setViewsViewModel runs; the getter returns the last stored value.
   */
  @Bindable
  protected ViewsViewModel mViewsViewModel;

  /**
   * Views are passed in field-name order and must come from the tree rooted at _root.
   */
  protected FragmentViewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView infoText, ConstraintLayout viewsContainer, RecyclerView viewsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.infoText = infoText;
    this.viewsContainer = viewsContainer;
    this.viewsList = viewsList;
  }

  /**
   * Implemented by the concrete binding, which stores the model and schedules a rebind.
   */
  public abstract void setViewsViewModel(@Nullable ViewsViewModel viewsViewModel);

  @Nullable
  public ViewsViewModel getViewsViewModel() {
    return mViewsViewModel;
  }

  /**
   * Uses the default component; with attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  public static FragmentViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentViewsBinding>inflateInternal(inflater, R.layout.fragment_views, root, attachToRoot, component);
  }

  /**
   * No parent is used, so the caller must attach the returned root view.
   */
  @NonNull
  public static FragmentViewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentViewsBinding>inflateInternal(inflater, R.layout.fragment_views, null, false, component);
  }

  /**
   * The view must be the root of fragment_views, since the layout id chooses the binding class.
   */
  public static FragmentViewsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentViewsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentViewsBinding)bind(component, view, R.layout.fragment_views);
  }
}
