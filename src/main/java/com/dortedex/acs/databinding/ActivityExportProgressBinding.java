/*
 * Abstract binding for the activity_export_progress layout. It holds fifteen view references,
 * passed in once by the constructor and kept in final fields, plus a @Bindable
 * ExportProgressViewModel field. A concrete subclass supplies setExportProgressViewModel and the
 * binding logic. The static inflate and bind methods resolve to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.activity_export_progress. The overloads without a component
 * use DataBindingUtil.getDefaultComponent().
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;
import com.dortedex.acs.video.playback.export.ExportProgressViewModel;

public abstract class ActivityExportProgressBinding extends ViewDataBinding {
  @NonNull
  public final Button exportCancelButton;

  @NonNull
  public final Button exportDoneOkButton;

  @NonNull
  public final TextView exportFailMessage;

  @NonNull
  public final TextView exportFailMessageHint;

  @NonNull
  public final Button exportFailOkButton;

  @NonNull
  public final RelativeLayout exportFailView;

  @NonNull
  public final ProgressBar exportProgressBar;

  @NonNull
  public final LinearLayout exportProgressView;

  @NonNull
  public final ImageView exportResultFailImage;

  @NonNull
  public final ImageView exportResultSuccessImage;

  @NonNull
  public final TextView exportSuccessMessage;

  @NonNull
  public final TextView exportSuccessMessageHint;

  @NonNull
  public final RelativeLayout exportSuccessView;

  @NonNull
  public final TextView exportTitle;

  @NonNull
  public final TextView exportWarning;

  /**
   * Written through the subclass's setter and returned as-is by the getter; it may be null.
   */
  @Bindable
  protected ExportProgressViewModel mExportProgressViewModel;

  /**
   * _localFieldCount is passed straight to ViewDataBinding and sets how many observed fields the
   * subclass tracks. Each view argument is stored unchanged.
   */
  protected ActivityExportProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button exportCancelButton, Button exportDoneOkButton, TextView exportFailMessage,
      TextView exportFailMessageHint, Button exportFailOkButton, RelativeLayout exportFailView,
      ProgressBar exportProgressBar, LinearLayout exportProgressView,
      ImageView exportResultFailImage, ImageView exportResultSuccessImage,
      TextView exportSuccessMessage, TextView exportSuccessMessageHint,
      RelativeLayout exportSuccessView, TextView exportTitle, TextView exportWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.exportCancelButton = exportCancelButton;
    this.exportDoneOkButton = exportDoneOkButton;
    this.exportFailMessage = exportFailMessage;
    this.exportFailMessageHint = exportFailMessageHint;
    this.exportFailOkButton = exportFailOkButton;
    this.exportFailView = exportFailView;
    this.exportProgressBar = exportProgressBar;
    this.exportProgressView = exportProgressView;
    this.exportResultFailImage = exportResultFailImage;
    this.exportResultSuccessImage = exportResultSuccessImage;
    this.exportSuccessMessage = exportSuccessMessage;
    this.exportSuccessMessageHint = exportSuccessMessageHint;
    this.exportSuccessView = exportSuccessView;
    this.exportTitle = exportTitle;
    this.exportWarning = exportWarning;
  }

  /**
   * Declared abstract so that the concrete subclass decides how the model is stored and how the
   * views are refreshed.
   */
  public abstract void setExportProgressViewModel(
      @Nullable ExportProgressViewModel exportProgressViewModel);

  @Nullable
  public ExportProgressViewModel getExportProgressViewModel() {
    return mExportProgressViewModel;
  }

  @NonNull
  public static ActivityExportProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, but uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityExportProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // As with LayoutInflater, attachToRoot true adds the inflated layout to root. With false, root
    // only supplies layout parameters.
    return ViewDataBinding.<ActivityExportProgressBinding>inflateInternal(inflater, R.layout.activity_export_progress, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityExportProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityExportProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached layout with no parent layout
    // parameters applied.
    return ViewDataBinding.<ActivityExportProgressBinding>inflateInternal(inflater, R.layout.activity_export_progress, null, false, component);
  }

  public static ActivityExportProgressBinding bind(@NonNull View view) {
    // For a view already inflated from activity_export_progress; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityExportProgressBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_export_progress, because that layout id
    // is what bind is given.
    return (ActivityExportProgressBinding)bind(component, view, R.layout.activity_export_progress);
  }
}
