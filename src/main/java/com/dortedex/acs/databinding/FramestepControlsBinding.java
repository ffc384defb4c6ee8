/*
 * Typed handle for the framestep_controls layout: two mirrored controls, previous and next, each
 * made of a MotionLayout, a touch-indicator RelativeLayout, a line image and a triangle image. The
 * class only stores these eight views and declares no bound variables. Callers obtain it through
 * the static inflate and bind factories, which resolve the concrete subclass for the layout.
 */
package com.dortedex.acs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acs.R;

public abstract class FramestepControlsBinding extends androidx.databinding.ViewDataBinding {
  /**
   * The next-side group; the matching previous-side fields follow below.
   */
  @NonNull
  public final MotionLayout framestepNext;

  @NonNull
  public final ImageView framestepNextLine;

  @NonNull
  public final RelativeLayout framestepNextTouchIndicator;

  @NonNull
  public final ImageView framestepNextTriangle;

  @NonNull
  public final MotionLayout framestepPrev;

  @NonNull
  public final ImageView framestepPrevLine;

  @NonNull
  public final RelativeLayout framestepPrevTouchIndicator;

  @NonNull
  public final ImageView framestepPrevTriangle;

  /**
   * Views arrive in field-name order, next group first, then previous. The subclass must cast each
   * located view to the matching type here, because each final field is assigned only once.
   */
  protected FramestepControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MotionLayout framestepNext, ImageView framestepNextLine,
      RelativeLayout framestepNextTouchIndicator, ImageView framestepNextTriangle,
      MotionLayout framestepPrev, ImageView framestepPrevLine,
      RelativeLayout framestepPrevTouchIndicator, ImageView framestepPrevTriangle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.framestepNext = framestepNext;
    this.framestepNextLine = framestepNextLine;
    this.framestepNextTouchIndicator = framestepNextTouchIndicator;
    this.framestepNextTriangle = framestepNextTriangle;
    this.framestepPrev = framestepPrev;
    this.framestepPrevLine = framestepPrevLine;
    this.framestepPrevTouchIndicator = framestepPrevTouchIndicator;
    this.framestepPrevTriangle = framestepPrevTriangle;
  }

  /**
   * Uses the default component; with attachToRoot false, root only supplies layout parameters.
   */
  @NonNull
  public static FramestepControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FramestepControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FramestepControlsBinding>inflateInternal(inflater, R.layout.framestep_controls, root, attachToRoot, component);
  }

  /**
   * No parent is used, so the caller must attach the returned root view.
   */
  @NonNull
  public static FramestepControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FramestepControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FramestepControlsBinding>inflateInternal(inflater, R.layout.framestep_controls, null, false, component);
  }

  /**
   * The view must be the root of framestep_controls, since the layout id selects the binding
   * class.
   */
  public static FramestepControlsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FramestepControlsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FramestepControlsBinding)bind(component, view, R.layout.framestep_controls);
  }
}
