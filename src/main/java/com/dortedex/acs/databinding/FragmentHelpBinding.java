/*
 * Declares the binding for R.layout.fragment_help, exposing its toolbar, collapsed and expanded
 * titles, delimiter, menu view, guidelines, MotionLayout and RecyclerView as final fields. It also
 * holds two bindable variables, a HelpFragmentViewModel and a MainActivityViewModel. The
 * constructor only stores the views it is given once the base class is set up. All inflate
 * overloads end in ViewDataBinding.inflateInternal with the fragment_help layout id, and both bind
 * overloads end in ViewDataBinding.bind; the short forms supply
 * DataBindingUtil.getDefaultComponent(). Setting the variables is left to the concrete subclass
 * the library builds.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acs.MainActivityViewModel;
import com.dortedex.acs.R;
import com.dortedex.acs.navigation.help.HelpFragmentViewModel;

public abstract class FragmentHelpBinding extends ViewDataBinding {
  @NonNull
  public final ActionMenuView actionMenuView;

  @NonNull
  public final View guidelineMenuItemVertical;

  @NonNull
  public final Guideline guidelineToolbar;

  @NonNull
  public final MotionLayout helpMotionLayout;

  @NonNull
  public final RecyclerView swipeView;

  @NonNull
  public final ImageView toolbarDelimiter;

  @NonNull
  public final TextView toolbarTitleCollapsed;

  @NonNull
  public final TextView toolbarTitleExpanded;

  @NonNull
  public final Toolbar topToolbar;

  /**
   * Both variables are written only by the subclass's setter implementations; the getters return
   * null until then.
   */
  @Bindable
  protected HelpFragmentViewModel mHelpFragmentViewModel;

  @Bindable
  protected MainActivityViewModel mMainViewModel;

  /**
   * Assigns every view field right after super(), so the fields are set before any subclass
   * constructor code runs.
   */
  protected FragmentHelpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ActionMenuView actionMenuView, View guidelineMenuItemVertical, Guideline guidelineToolbar,
      MotionLayout helpMotionLayout, RecyclerView swipeView, ImageView toolbarDelimiter,
      TextView toolbarTitleCollapsed, TextView toolbarTitleExpanded, Toolbar topToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionMenuView = actionMenuView;
    this.guidelineMenuItemVertical = guidelineMenuItemVertical;
    this.guidelineToolbar = guidelineToolbar;
    this.helpMotionLayout = helpMotionLayout;
    this.swipeView = swipeView;
    this.toolbarDelimiter = toolbarDelimiter;
    this.toolbarTitleCollapsed = toolbarTitleCollapsed;
    this.toolbarTitleExpanded = toolbarTitleExpanded;
    this.topToolbar = topToolbar;
  }

  public abstract void setHelpFragmentViewModel(
      @Nullable HelpFragmentViewModel helpFragmentViewModel);

  @Nullable
  public HelpFragmentViewModel getHelpFragmentViewModel() {
    return mHelpFragmentViewModel;
  }

  public abstract void setMainViewModel(@Nullable MainActivityViewModel mainViewModel);

  @Nullable
  public MainActivityViewModel getMainViewModel() {
    return mMainViewModel;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root; with false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentHelpBinding>inflateInternal(inflater, R.layout.fragment_help, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates detached, with no parent for layout params.
    return ViewDataBinding.<FragmentHelpBinding>inflateInternal(inflater, R.layout.fragment_help, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentHelpBinding bind(@NonNull View view) {
    // Uses the default binding component, which is null unless the app installed one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHelpBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Binds an already inflated view; the layout id picks the binding class and the result is cast
    // to this type.
    return (FragmentHelpBinding)bind(bindingComponent, view, R.layout.fragment_help);
  }
}
