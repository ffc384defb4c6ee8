/*
 * Declares the typed handle for activity_main: eight view fields that the constructor sets once, a
 * bindable MainActivityViewModel slot, and static factories. The inflate overloads without a
 * component pass the default binding component to the deprecated ones, which call
 * ViewDataBinding.inflateInternal with the layout id; bind attaches to a view already inflated
 * from that layout. The abstract setMainViewModel leaves it to a subclass how the model is stored
 * and when views rebind.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Base binding for activity_main: the MotionLayout root with the two NavHosts, the toolbar, the
 * bottom navigation and the two touch strips of the side drawers, and the bindable main view model.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  /**
   * Like the other view fields, final and non-null, so a reference taken once stays valid for the
   * binding's lifetime.
   */
  @NonNull
  public final View leftSideTouchArea;

  @NonNull
  public final LinearLayout mainContainer;

  /**
   * MotionLayout runs animated transitions between constraint sets, so views under it may move
   * without any rebind here.
   */
  @NonNull
  public final MotionLayout mainRoot;

  /**
   * A FragmentContainerView hosts fragments; navSideFragment below is a second one of the same
   * type.
   */
  @NonNull
  public final FragmentContainerView navMainFragment;

  @NonNull
  public final FragmentContainerView navSideFragment;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final View rightSideTouchArea;

  @NonNull
  public final Toolbar topToolbar;

  /**
   * Read by getMainViewModel; only the subclass's setter assigns it.
   */
  @Bindable
  protected MainActivityViewModel mMainViewModel;

  /**
   * Arguments come in alphabetical order of the field names and each is stored unchanged; a
   * subclass passing them in another order would silently swap views of the same type, such as the
   * two touch areas or the two fragment containers.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View leftSideTouchArea, LinearLayout mainContainer, MotionLayout mainRoot,
      FragmentContainerView navMainFragment, FragmentContainerView navSideFragment,
      BottomNavigationView navView, View rightSideTouchArea, Toolbar topToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftSideTouchArea = leftSideTouchArea;
    this.mainContainer = mainContainer;
    this.mainRoot = mainRoot;
    this.navMainFragment = navMainFragment;
    this.navSideFragment = navSideFragment;
    this.navView = navView;
    this.rightSideTouchArea = rightSideTouchArea;
    this.topToolbar = topToolbar;
  }

  /**
   * The getter reads mMainViewModel, so an implementation has to store the model in that field.
   */
  public abstract void setMainViewModel(@Nullable MainActivityViewModel mainViewModel);

  @Nullable
  public MainActivityViewModel getMainViewModel() {
    return mMainViewModel;
  }

  /**
   * With attachToRoot true the inflated view is added to root; the returned binding covers the new
   * views either way.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The fixed layout id ensures the binding built matches activity_main.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, bindingComponent);
  }

  /**
   * Wraps an already inflated view instead of inflating a new one.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The cast relies on view having been inflated from activity_main.
    return (ActivityMainBinding)bind(bindingComponent, view, R.layout.activity_main);
  }
}
