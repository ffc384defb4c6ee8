/*
 * Abstract data binding for the fragment_menu layout: it holds the list RecyclerView, an optional
 * root ConstraintLayout, and the MainActivityViewModel variable that a concrete subclass stores
 * through setMainViewModel. The static inflate overloads create the view tree from
 * R.layout.fragment_menu through ViewDataBinding.inflateInternal, and the bind overloads wrap a
 * view already inflated from that layout. Overloads without a component pass DataBindingUtil's
 * default component. getMainViewModel returns the stored field, which is null until a setter runs.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;

public abstract class FragmentMenuBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView moreListView;

  /**
   * Marked nullable, unlike moreListView; FragmentMenuBindingImpl fills it from binding slot 0,
   * the root.
   */
  @Nullable
  public final ConstraintLayout viewsContainer;

  @Bindable
  protected MainActivityViewModel mMainViewModel;

  protected FragmentMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView moreListView,
      ConstraintLayout viewsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.moreListView = moreListView;
    this.viewsContainer = viewsContainer;
  }

  public abstract void setMainViewModel(@Nullable MainActivityViewModel mainViewModel);

  @Nullable
  public MainActivityViewModel getMainViewModel() {
    return mMainViewModel;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component; attachToRoot true adds
    // the inflated view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMenuBinding>inflateInternal(inflater, R.layout.fragment_menu, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent and attachToRoot false, the new view is not added to any view group.
    return ViewDataBinding.<FragmentMenuBinding>inflateInternal(inflater, R.layout.fragment_menu, null, false, component);
  }

  public static FragmentMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMenuBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMenuBinding)bind(component, view, R.layout.fragment_menu);
  }
}
