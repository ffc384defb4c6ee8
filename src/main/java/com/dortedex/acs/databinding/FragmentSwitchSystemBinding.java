/*
 * Typed handle for the fragment_switch_system layout. It holds final references to six views and
 * two nullable view models: one for the system switcher and one main-activity model. The static
 * inflate and bind factories build it through ViewDataBinding, which picks the concrete subclass
 * for the layout. That subclass implements the abstract setters and fills the protected fields
 * that the getters read back.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;
import com.dortedex.acs.navigation.switcher.SwitchSystemViewModel;

public abstract class FragmentSwitchSystemBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final LottieAnimationView backgroundAnimation;

  @NonNull
  public final Guideline bottomBorder;

  @NonNull
  public final Button mySystems;

  @NonNull
  public final TextView selectSystemTitle;

  @NonNull
  public final RecyclerView switchSystemList;

  @NonNull
  public final Guideline topBorder;

  /**
   * Stays null until the concrete binding's setter runs; the getter returns whatever was last
   * stored here.
   */
  @Bindable
  protected SwitchSystemViewModel mSwitchSystemFragmentViewModel;

  @Bindable
  protected MainActivityViewModel mMainViewModel;

  /**
   * Each view argument must come from the same inflated tree as _root. _localFieldCount tells the
   * base class how many observed slots the subclass tracks.
   */
  protected FragmentSwitchSystemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView backgroundAnimation, Guideline bottomBorder, Button mySystems,
      TextView selectSystemTitle, RecyclerView switchSystemList, Guideline topBorder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundAnimation = backgroundAnimation;
    this.bottomBorder = bottomBorder;
    this.mySystems = mySystems;
    this.selectSystemTitle = selectSystemTitle;
    this.switchSystemList = switchSystemList;
    this.topBorder = topBorder;
  }

  public abstract void setSwitchSystemFragmentViewModel(
      @Nullable SwitchSystemViewModel switchSystemFragmentViewModel);

  @Nullable
  public SwitchSystemViewModel getSwitchSystemFragmentViewModel() {
    return mSwitchSystemFragmentViewModel;
  }

  public abstract void setMainViewModel(
      @Nullable MainActivityViewModel mainViewModel);

  @Nullable
  public MainActivityViewModel getMainViewModel() {
    return mMainViewModel;
  }

  /**
   * Uses the default binding component. When attachToRoot is false, root only supplies layout
   * parameters and the caller adds the returned root view itself.
   */
  @NonNull
  public static FragmentSwitchSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSwitchSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSwitchSystemBinding>inflateInternal(inflater, R.layout.fragment_switch_system, root, attachToRoot, component);
  }

  /**
   * With no parent, the root view gets no layout parameters from a container until the caller
   * attaches it.
   */
  @NonNull
  public static FragmentSwitchSystemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSwitchSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSwitchSystemBinding>inflateInternal(inflater, R.layout.fragment_switch_system, null, false, component);
  }

  /**
   * The view must be the root of fragment_switch_system, because the layout id passed to the base
   * bind selects the binding class.
   */
  public static FragmentSwitchSystemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSwitchSystemBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSwitchSystemBinding)bind(component, view, R.layout.fragment_switch_system);
  }
}
