package com.dortedex.acs;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's data binding mapper, in the form the data binding compiler gives it: one entry for each
 * layout that has a generated *BindingImpl class (those of com.dortedex.lib.doorstation included,
 * whose R ids are the app's).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_PASSWORDFIELDVIEW = 1;

  private static final int LAYOUT_USERNAMEFIELDVIEW = 2;

  private static final int LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.password_field_view, LAYOUT_PASSWORDFIELDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.username_field_view, LAYOUT_USERNAMEFIELDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.view_local_notifcation_connection_type, LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_PASSWORDFIELDVIEW: {
          if ("layout/password_field_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.PasswordFieldViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for password_field_view is invalid. Received: " + tag);
        }
        case  LAYOUT_USERNAMEFIELDVIEW: {
          if ("layout/username_field_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.UsernameFieldViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for username_field_view is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE: {
          if ("layout/view_local_notifcation_connection_type_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ViewLocalNotifcationConnectionTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_local_notifcation_connection_type is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(43);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionButtonContainerViewModel");
      sKeys.put(2, "actionButtonViewModel");
      sKeys.put(3, "actionButtonsShown");
      sKeys.put(4, "buttonClickable");
      sKeys.put(5, "buttonEnabled");
      sKeys.put(6, "buttonSpinnerVisible");
      sKeys.put(7, "buttonText");
      sKeys.put(8, "callDuration");
      sKeys.put(9, "callViewModel");
      sKeys.put(10, "callerName");
      sKeys.put(11, "closeClickListener");
      sKeys.put(12, "credentialsOnlyPasswordFieldViewModel");
      sKeys.put(13, "credentialsOnlyUsernameFieldViewModel");
      sKeys.put(14, "detailsViewModel");
      sKeys.put(15, "exportProgressViewModel");
      sKeys.put(16, "helpFragmentViewModel");
      sKeys.put(17, "initialPtzModeState");
      sKeys.put(18, "isWarningVisible");
      sKeys.put(19, "listElementViewModel");
      sKeys.put(20, "listTitleViewModel");
      sKeys.put(21, "liveViewModel");
      sKeys.put(22, "mainViewModel");
      sKeys.put(23, "multiviewViewModel");
      sKeys.put(24, "onScreenButtonViewModel");
      sKeys.put(25, "onScreenHeaderViewModel");
      sKeys.put(26, "ongoingCallDurationString");
      sKeys.put(27, "pageTitleViewModel");
      sKeys.put(28, "playbackViewModel");
      sKeys.put(29, "presetsViewModel");
      sKeys.put(30, "ptzViewModel");
      sKeys.put(31, "splitViewModel");
      sKeys.put(32, "statusText");
      sKeys.put(33, "switchSystemFragmentViewModel");
      sKeys.put(34, "systemCreatorViewModel");
      sKeys.put(35, "systemDiscoveryViewModel");
      sKeys.put(36, "systemsFragmentViewModel");
      sKeys.put(37, "titleText");
      sKeys.put(38, "videoViewModel");
      sKeys.put(39, "viewModel");
      sKeys.put(40, "viewsViewModel");
      sKeys.put(41, "warningText");
      sKeys.put(42, "warningTitle");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/password_field_view_0", com.dortedex.acs.R.layout.password_field_view);
      sKeys.put("layout/username_field_view_0", com.dortedex.acs.R.layout.username_field_view);
      sKeys.put("layout/view_local_notifcation_connection_type_0", com.dortedex.acs.R.layout.view_local_notifcation_connection_type);
    }
  }
}
