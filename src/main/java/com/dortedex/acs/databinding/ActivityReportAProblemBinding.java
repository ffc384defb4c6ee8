/*
 * Exposes typed references to the six views of the report-a-problem layout, including the continue
 * button, its spinner and the progress bar, and holds the ReportAProblemViewModel variable bound
 * to it. Every inflate overload ends in inflateInternal with R.layout.activity_report_a_problem.
 * The three-argument form lets the caller choose a parent and whether to attach, while the one-
 * and two-argument forms inflate detached with no parent. bind wraps a view already inflated from
 * the same layout, and the forms without a component argument use DataBindingUtil's default
 * component. setViewModel is left to the subclass.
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
import com.dortedex.acs.reportaproblem.ReportAProblemViewModel;

public abstract class ActivityReportAProblemBinding extends ViewDataBinding {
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

  @Bindable
  protected ReportAProblemViewModel mViewModel;

  /**
   * The concrete binding looks the views up and passes them in this parameter order; each field is
   * assigned once and is final.
   */
  protected ActivityReportAProblemBinding(Object _bindingComponent, View _root,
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

  public abstract void setViewModel(@Nullable ReportAProblemViewModel viewModel);

  @Nullable
  public ReportAProblemViewModel getViewModel() {
    // Returns whatever setViewModel last stored, or null before its first call.
    return mViewModel;
  }

  @NonNull
  public static ActivityReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityReportAProblemBinding>inflateInternal(inflater, R.layout.activity_report_a_problem, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityReportAProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityReportAProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passing null and false inflates detached, so the caller must add the returned root view to a
    // hierarchy itself.
    return ViewDataBinding.<ActivityReportAProblemBinding>inflateInternal(inflater, R.layout.activity_report_a_problem, null, false, bindingComponent);
  }

  public static ActivityReportAProblemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityReportAProblemBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The view is expected to be the root of activity_report_a_problem, and the result is cast to
    // this binding type.
    return (ActivityReportAProblemBinding)bind(bindingComponent, view, R.layout.activity_report_a_problem);
  }
}
