/*
 * Binds the call screen's layout. It keeps a reference to each view the layout names and to the
 * call view model that the layout's expressions read. inflate and bind both use the default
 * binding component and the fragment_door_station_call layout. bind casts its result, so it
 * expects a view of that layout. The setter for the view model is abstract and lives in a
 * subclass; getCallViewModel only reads the field.
 */
package com.dortedex.lib.doorstation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.doorstation.DoorStationCallViewModel;
import com.dortedex.lib.doorstation.R;

/**
 * Base binding for fragment_door_station_call: the call screen's buttons, texts and containers,
 * and its bindable call view model, whose setter the subclass supplies.
 */
public abstract class FragmentDoorStationCallBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDoorStationAcceptCall;

  @NonNull
  public final Button btnDoorStationDismissCall;

  @NonNull
  public final Button btnDoorStationShowActionButtons;

  @NonNull
  public final Button btnDoorStationUnlockDoor;

  @NonNull
  public final RelativeLayout doorStationActionButtonsContainer;

  @NonNull
  public final LinearLayout doorStationCallButtons;

  @NonNull
  public final TextView doorStationCallStatus;

  @NonNull
  public final TextView doorStationCallingName;

  @NonNull
  public final RelativeLayout doorStationTextureView;

  @NonNull
  public final LinearLayout doorStationTopBar;

  /**
   * Bindable, so a notifyPropertyChanged for callViewModel makes the layout read it again; it
   * holds null until the setter is called.
   */
  @Bindable
  protected DoorStationCallViewModel mCallViewModel;

  protected FragmentDoorStationCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDoorStationAcceptCall, Button btnDoorStationDismissCall,
      Button btnDoorStationShowActionButtons, Button btnDoorStationUnlockDoor,
      RelativeLayout doorStationActionButtonsContainer, LinearLayout doorStationCallButtons,
      TextView doorStationCallStatus, TextView doorStationCallingName,
      RelativeLayout doorStationTextureView, LinearLayout doorStationTopBar) {
    // The local field count tells the ViewDataBinding base how many observable fields the layout's
    // expressions track.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDoorStationAcceptCall = btnDoorStationAcceptCall;
    this.btnDoorStationDismissCall = btnDoorStationDismissCall;
    this.btnDoorStationShowActionButtons = btnDoorStationShowActionButtons;
    this.btnDoorStationUnlockDoor = btnDoorStationUnlockDoor;
    this.doorStationActionButtonsContainer = doorStationActionButtonsContainer;
    this.doorStationCallButtons = doorStationCallButtons;
    this.doorStationCallStatus = doorStationCallStatus;
    this.doorStationCallingName = doorStationCallingName;
    this.doorStationTextureView = doorStationTextureView;
    this.doorStationTopBar = doorStationTopBar;
  }

  public abstract void setCallViewModel(@Nullable DoorStationCallViewModel callViewModel);

  @Nullable
  public DoorStationCallViewModel getCallViewModel() {
    return mCallViewModel;
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the layout and returns its binding; when attachToRoot is true the new views are
    // added to root.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater,
        R.layout.fragment_door_station_call, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDoorStationCallBinding bind(@NonNull View view) {
    // bind ties views that already exist to a binding instead of inflating new ones; the cast
    // holds only for a view of this layout.
    return (FragmentDoorStationCallBinding) bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_door_station_call);
  }
}
