/*
 * Declares the binding for R.layout.fragment_manage_systems, exposing eighteen views as final
 * fields along with two bindable variables, a ManageSystemsFragmentViewModel and a
 * MainActivityViewModel. The views include collapsed and expanded toolbar titles, help and profile
 * buttons, greeting texts, a sign-in button, a NestedScrollView and a RecyclerView. The
 * constructor stores them once the base class is set up, and the variable setters are left to the
 * concrete subclass the library creates. All inflate and bind overloads go through
 * ViewDataBinding.inflateInternal and ViewDataBinding.bind with the fragment_manage_systems layout
 * id.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;
import com.dortedex.acs.navigation.manage.ManageSystemsFragmentViewModel;

public abstract class FragmentManageSystemsBinding extends ViewDataBinding {
  @NonNull
  public final Button addSystemManuallyButton;

  @NonNull
  public final ImageView axisIcon;

  @NonNull
  public final View guidelineMenuItemVertical;

  @NonNull
  public final Guideline guidelineToolbar;

  @NonNull
  public final ImageButton leftHelpIcon;

  @NonNull
  public final ConstraintLayout mainManageContainer;

  @NonNull
  public final MotionLayout manageSystemMotionLayout;

  @NonNull
  public final ImageButton myAxisIcon;

  @NonNull
  public final Button myAxisSignInButton;

  @NonNull
  public final ImageButton profileButton;

  @NonNull
  public final ImageButton rightHelpIcon;

  /**
   * swipeView is a NestedScrollView here, unlike the RecyclerView of the same name in the help
   * binding.
   */
  @NonNull
  public final NestedScrollView swipeView;

  @NonNull
  public final RecyclerView systemListView;

  @NonNull
  public final TextView toolbarTitleCollapsed;

  @NonNull
  public final TextView toolbarTitleExpanded;

  /**
   * topToolbar is a ConstraintLayout in this layout, not a Toolbar widget as in the help binding.
   */
  @NonNull
  public final ConstraintLayout topToolbar;

  @NonNull
  public final TextView welcomeGreeting;

  @NonNull
  public final TextView welcomeGreetingTitle;

  /**
   * Stored only by the subclass setters; both fields stay null until set, and the getters return
   * them as they are.
   */
  @Bindable
  protected ManageSystemsFragmentViewModel mSystemsFragmentViewModel;

  @Bindable
  protected MainActivityViewModel mMainViewModel;

  /**
   * Arguments arrive in the same order as the fields below; the subclass must pass the views in
   * this order, because several share a type and a swap would still compile.
   */
  protected FragmentManageSystemsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addSystemManuallyButton, ImageView axisIcon, View guidelineMenuItemVertical,
      Guideline guidelineToolbar, ImageButton leftHelpIcon, ConstraintLayout mainManageContainer,
      MotionLayout manageSystemMotionLayout, ImageButton myAxisIcon, Button myAxisSignInButton,
      ImageButton profileButton, ImageButton rightHelpIcon, NestedScrollView swipeView,
      RecyclerView systemListView, TextView toolbarTitleCollapsed, TextView toolbarTitleExpanded,
      ConstraintLayout topToolbar, TextView welcomeGreeting, TextView welcomeGreetingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addSystemManuallyButton = addSystemManuallyButton;
    this.axisIcon = axisIcon;
    this.guidelineMenuItemVertical = guidelineMenuItemVertical;
    this.guidelineToolbar = guidelineToolbar;
    this.leftHelpIcon = leftHelpIcon;
    this.mainManageContainer = mainManageContainer;
    this.manageSystemMotionLayout = manageSystemMotionLayout;
    this.myAxisIcon = myAxisIcon;
    this.myAxisSignInButton = myAxisSignInButton;
    this.profileButton = profileButton;
    this.rightHelpIcon = rightHelpIcon;
    this.swipeView = swipeView;
    this.systemListView = systemListView;
    this.toolbarTitleCollapsed = toolbarTitleCollapsed;
    this.toolbarTitleExpanded = toolbarTitleExpanded;
    this.topToolbar = topToolbar;
    this.welcomeGreeting = welcomeGreeting;
    this.welcomeGreetingTitle = welcomeGreetingTitle;
  }

  public abstract void setSystemsFragmentViewModel(
      @Nullable ManageSystemsFragmentViewModel systemsFragmentViewModel);

  @Nullable
  public ManageSystemsFragmentViewModel getSystemsFragmentViewModel() {
    return mSystemsFragmentViewModel;
  }

  public abstract void setMainViewModel(@Nullable MainActivityViewModel mainViewModel);

  @Nullable
  public MainActivityViewModel getMainViewModel() {
    return mMainViewModel;
  }

  @NonNull
  public static FragmentManageSystemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root; false uses root only for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentManageSystemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Library call that inflates fragment_manage_systems and builds the concrete binding for it
    // through bindingComponent.
    return ViewDataBinding.<FragmentManageSystemsBinding>inflateInternal(inflater, R.layout.fragment_manage_systems, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentManageSystemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentManageSystemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent: the tree is inflated detached.
    return ViewDataBinding.<FragmentManageSystemsBinding>inflateInternal(inflater, R.layout.fragment_manage_systems, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentManageSystemsBinding bind(@NonNull View view) {
    // Passes DataBindingUtil.getDefaultComponent(), which is null unless the app set a default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentManageSystemsBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id tells the library which binding class to create; the result is cast to this
    // type.
    return (FragmentManageSystemsBinding)bind(bindingComponent, view, R.layout.fragment_manage_systems);
  }
}
