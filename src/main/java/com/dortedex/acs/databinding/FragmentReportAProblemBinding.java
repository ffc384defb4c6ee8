/*
 * Holds the views of the report-a-problem layout and its single variable, a
 * ReportAProblemViewModel, and offers the ways to get an instance. The inflate overloads inflate
 * fragment_report_a_problem, and the bind overloads wrap a view already inflated from it. Every
 * overload without a component passes DataBindingUtil's default one. All paths end in
 * ViewDataBinding's inflateInternal or bind, which return the concrete subclass that fills these
 * fields and implements setViewModel.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.navigation.help.reportaproblem.ReportAProblemViewModel;

/**
 * Binding for R.layout.fragment_report_a_problem. It exposes the progress bar, continue button
 * with its spinner, title, message and root ConstraintLayout, plus the ReportAProblemViewModel
 * variable.
 */
public abstract class FragmentReportAProblemBinding extends ViewDataBinding {
  /**
   * Each view field is set once in the constructor and never reassigned. The subclass finds the
   * progress bar, title and message by id, and the button, spinner and root by tag.
   */
  @NonNull
  public final ProgressBar problemReportProgress;

  @NonNull
  public final Button reportAProblemContinueButton;

  @NonNull
  public final ProgressBar reportAProblemContinueButtonSpinner;

  @NonNull
  public final TextView reportAProblemMessage;

  @NonNull
  public final TextView reportAProblemTitle;

  @NonNull
  public final ConstraintLayout reportProblemConstraintLayoutProgress;

  /**
   * Last model passed to setViewModel, null until one is set. The subclass reads it both when
   * rebinding and when the continue button is clicked.
   */
  @Bindable
  protected ReportAProblemViewModel mViewModel;

  /**
   * Views arrive in the order the subclass takes them from its bindings array. _localFieldCount is
   * how many observables the binding can watch; the subclass passes 1, for the view model.
   */
  protected FragmentReportAProblemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar problemReportProgress, Button reportAProblemContinueButton,
      ProgressBar reportAProblemContinueButtonSpinner, TextView reportAProblemMessage,
      TextView reportAProblemTitle, ConstraintLayout reportProblemConstraintLayoutProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.problemReportProgress = problemReportProgress;
    this.reportAProblemContinueButton = reportAProblemContinueButton;
    this.reportAProblemContinueButtonSpinner = reportAProblemContinueButtonSpinner;
    this.reportAProblemMessage = reportAProblemMessage;
    this.reportAProblemTitle = reportAProblemTitle;
    this.reportProblemConstraintLayoutProgress = reportProblemConstraintLayoutProgress;
  }

  /**
   * The subclass also registers the model for property change events and schedules a rebind.
   * getViewModel only returns the stored field.
   */
  public abstract void setViewModel(@Nullable ReportAProblemViewModel viewModel);

  @Nullable
  public ReportAProblemViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static FragmentReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentReportAProblemBinding>inflateInternal(inflater, R.layout.fragment_report_a_problem, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the root view has no layout parameters until it is added to one.
   */
  @NonNull
  public static FragmentReportAProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the overload above, but with the component given explicitly; it may be null.
   */
  @Deprecated
  @NonNull
  public static FragmentReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<FragmentReportAProblemBinding>inflateInternal(inflater, R.layout.fragment_report_a_problem, null, false, bindingComponent);
  }

  public static FragmentReportAProblemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReportAProblemBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds a view that is already inflated. The view is expected to come from
    // fragment_report_a_problem.
    return (FragmentReportAProblemBinding)bind(bindingComponent, view, R.layout.fragment_report_a_problem);
  }
}
