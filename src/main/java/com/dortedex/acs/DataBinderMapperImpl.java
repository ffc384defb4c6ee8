/*
 * Turns an inflated data-bound view into its binding object, and maps between layout tag strings,
 * R.layout ids and binding-variable numbers. getDataBinder first converts the incoming R.layout id
 * into a small local number through INTERNAL_LAYOUT_ID_LOOKUP. It then switches on that number and
 * checks the root view's tag against the one string that layout's root must carry before
 * constructing the matching *BindingImpl. getLayoutId goes the other way, from such a tag string
 * to the R.layout id, through InnerLayoutIdLookup, and convertBrIdToString turns a
 * binding-variable number into its name through InnerBrLookup. All tables are static and filled
 * once, so every instance shares them, and collectDependencies names the base adapters mapper to
 * be consulted as well.
 */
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
  /**
   * Local numbers for each layout, used only as switch labels in getDataBinder and as values in
   * INTERNAL_LAYOUT_ID_LOOKUP. They must stay distinct and greater than zero, because a miss in
   * that SparseIntArray yields 0 and getDataBinder reads 0 as a layout it does not know.
   */
  private static final int LAYOUT_ACTIONBUTTONCONTAINERVIEW = 1;

  private static final int LAYOUT_ACTIONBUTTONVIEW = 2;

  private static final int LAYOUT_ACTIVITYDISCOVERY = 3;

  /**
   * Numbered 40 while its neighbours run alphabetically from 1; the value only has to be unique
   * among these constants, since the switch matches by value and the case order in getDataBinder
   * is free.
   */
  private static final int LAYOUT_ACTIVITYEXPORTPROGRESS = 40;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYPAGERLIVE = 5;

  private static final int LAYOUT_ACTIVITYPAGERPLAYBACK = 6;

  private static final int LAYOUT_ACTIVITYREPORTAPROBLEM = 7;

  private static final int LAYOUT_ACTIVITYREPORTAPROBLEMDONE = 8;

  private static final int LAYOUT_FRAGMENTDISCOVERY = 9;

  private static final int LAYOUT_FRAGMENTDOORSTATIONCALL = 10;

  private static final int LAYOUT_FRAGMENTHELP = 11;

  private static final int LAYOUT_FRAGMENTLICENSES = 12;

  private static final int LAYOUT_FRAGMENTLIVE = 13;

  private static final int LAYOUT_FRAGMENTMANAGESYSTEMS = 14;

  private static final int LAYOUT_FRAGMENTMENU = 15;

  private static final int LAYOUT_FRAGMENTMULTIVIEW = 16;

  private static final int LAYOUT_FRAGMENTPLAYBACK = 17;

  private static final int LAYOUT_FRAGMENTREPORTAPROBLEM = 18;

  private static final int LAYOUT_FRAGMENTSWITCHSYSTEM = 19;

  private static final int LAYOUT_FRAGMENTSYSTEMCREATOR = 20;

  private static final int LAYOUT_FRAGMENTSYSTEMLOGIN = 21;

  private static final int LAYOUT_FRAGMENTVIEWS = 22;

  private static final int LAYOUT_FRAGMENTWHATSNEWITEM = 23;

  private static final int LAYOUT_FRAMESTEPCONTROLS = 24;

  private static final int LAYOUT_ITEMLISTHEADER = 25;

  private static final int LAYOUT_ITEMLISTITEM = 26;

  private static final int LAYOUT_ITEMPAGEHEADER = 27;

  private static final int LAYOUT_ONSCREENBUTTONVIEW = 28;

  private static final int LAYOUT_PASSWORDFIELDVIEW = 29;

  private static final int LAYOUT_REMOTEDATAUSAGEVIEW = 30;

  private static final int LAYOUT_SERVICELEVEL = 31;

  private static final int LAYOUT_SYSTEMDESCRIPTIONFRAGMENT = 32;

  private static final int LAYOUT_SYSTEMLISTHEADER = 33;

  private static final int LAYOUT_SYSTEMLISTITEM = 34;

  private static final int LAYOUT_USERNAMEFIELDVIEW = 35;

  private static final int LAYOUT_VERSIONPREFERENCE = 36;

  private static final int LAYOUT_VIDEO = 37;

  private static final int LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE = 38;

  /**
   * Last of the 1–39 run; with LAYOUT_ACTIVITYEXPORTPROGRESS at 40 there are 40 layouts in all.
   * Each one needs a put below, a case in getDataBinder and a tag entry in InnerLayoutIdLookup, or
   * one direction of the mapping will miss it.
   */
  private static final int LAYOUT_FRAGMENTLOCALNOTIFICATIONSSYSTEMSETTINGS = 39;

  /**
   * Maps an R.layout id to the local number above. The 39 is only the starting capacity of the
   * array, which grows as the 40 puts below run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Filled once when the class is initialized, before any getDataBinder call can read it. Every
    // key is an id from com.dortedex.acs.R.layout, including the door station layout whose binding
    // class lives in com.dortedex.lib.doorstation.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.actionbutton_container_view, LAYOUT_ACTIONBUTTONCONTAINERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.actionbutton_view, LAYOUT_ACTIONBUTTONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_discovery, LAYOUT_ACTIVITYDISCOVERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_export_progress, LAYOUT_ACTIVITYEXPORTPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_pager_live, LAYOUT_ACTIVITYPAGERLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_pager_playback, LAYOUT_ACTIVITYPAGERPLAYBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_report_a_problem, LAYOUT_ACTIVITYREPORTAPROBLEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.activity_report_a_problem_done, LAYOUT_ACTIVITYREPORTAPROBLEMDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_discovery, LAYOUT_FRAGMENTDISCOVERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_door_station_call, LAYOUT_FRAGMENTDOORSTATIONCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_help, LAYOUT_FRAGMENTHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_licenses, LAYOUT_FRAGMENTLICENSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_live, LAYOUT_FRAGMENTLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_manage_systems, LAYOUT_FRAGMENTMANAGESYSTEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_menu, LAYOUT_FRAGMENTMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_multiview, LAYOUT_FRAGMENTMULTIVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_playback, LAYOUT_FRAGMENTPLAYBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_report_a_problem, LAYOUT_FRAGMENTREPORTAPROBLEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_switch_system, LAYOUT_FRAGMENTSWITCHSYSTEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_system_creator, LAYOUT_FRAGMENTSYSTEMCREATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_system_login, LAYOUT_FRAGMENTSYSTEMLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_views, LAYOUT_FRAGMENTVIEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_whats_new_item, LAYOUT_FRAGMENTWHATSNEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.framestep_controls, LAYOUT_FRAMESTEPCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.item_list_header, LAYOUT_ITEMLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.item_list_item, LAYOUT_ITEMLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.item_page_header, LAYOUT_ITEMPAGEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.on_screen_button_view, LAYOUT_ONSCREENBUTTONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.password_field_view, LAYOUT_PASSWORDFIELDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.remote_data_usage_view, LAYOUT_REMOTEDATAUSAGEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.service_level, LAYOUT_SERVICELEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.system_description_fragment, LAYOUT_SYSTEMDESCRIPTIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.system_list_header, LAYOUT_SYSTEMLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.system_list_item, LAYOUT_SYSTEMLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.username_field_view, LAYOUT_USERNAMEFIELDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.version_preference, LAYOUT_VERSIONPREFERENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.video, LAYOUT_VIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.view_local_notifcation_connection_type, LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acs.R.layout.fragment_local_notifications_system_settings, LAYOUT_FRAGMENTLOCALNOTIFICATIONSSYSTEMSETTINGS);
  }

  /**
   * Called with the R.layout id a root view was inflated from. It returns that layout's binding,
   * returns null for a layout this mapper does not know, or throws when a known layout's root has
   * a missing or wrong tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: for R.layout.fragment_help the lookup gives 11 (LAYOUT_FRAGMENTHELP); for an id the
    // table does not hold, SparseIntArray.get returns its default of 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of this mapper's, so the method falls through to return
    // null and makes no demand on the view's tag.
    if(localizedLayoutId > 0) {
      // The root view's tag is what tells which layout file produced it; each binding expects a
      // fixed string of the form layout/<name>_0.
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched to a binding, so this fails at once
      // instead of returning null as it does for unknown layouts.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag to one exact string and constructs that layout's *BindingImpl
      // with the caller's component and root view. A mismatch throws IllegalArgumentException
      // naming the layout and the tag received. Case order follows no numbering and has no effect.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIONBUTTONCONTAINERVIEW: {
          // Example: a root inflated from actionbutton_container_view carries the tag
          // layout/actionbutton_container_view_0. Because equals is called on the literal, a tag
          // object of any type is compared without a cast, and a non-String tag simply fails the
          // match.
          if ("layout/actionbutton_container_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActionbuttonContainerViewBindingImpl(component, view);
          }
          // Reached for any other tag, such as one with a different suffix, so a root that arrives
          // with a known layout id but the wrong tag gets no binding at all rather than one of the
          // wrong type.
          throw new IllegalArgumentException("The tag for actionbutton_container_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIONBUTTONVIEW: {
          if ("layout/actionbutton_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActionbuttonViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for actionbutton_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDISCOVERY: {
          if ("layout/activity_discovery_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityDiscoveryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_discovery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGERLIVE: {
          if ("layout/activity_pager_live_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityPagerLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pager_live is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGERPLAYBACK: {
          if ("layout/activity_pager_playback_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityPagerPlaybackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pager_playback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPORTAPROBLEM: {
          if ("layout/activity_report_a_problem_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityReportAProblemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_a_problem is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREPORTAPROBLEMDONE: {
          if ("layout/activity_report_a_problem_done_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityReportAProblemDoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_a_problem_done is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDISCOVERY: {
          if ("layout/fragment_discovery_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentDiscoveryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_discovery is invalid. Received: " + tag);
        }
        // The binding for this layout is built from the com.dortedex.lib.doorstation package,
        // while its layout id and tag string come from this class's own tables.
        case  LAYOUT_FRAGMENTDOORSTATIONCALL: {
          if ("layout/fragment_door_station_call_0".equals(tag)) {
            return new com.dortedex.lib.doorstation.databinding.FragmentDoorStationCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_door_station_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHELP: {
          if ("layout/fragment_help_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentHelpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_help is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLICENSES: {
          if ("layout/fragment_licenses_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentLicensesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_licenses is invalid. Received: " + tag);
        }
        // Case for local number 39, placed between 12 and 40; matching is by value only, so this
        // position is harmless.
        case  LAYOUT_FRAGMENTLOCALNOTIFICATIONSSYSTEMSETTINGS: {
          if ("layout/fragment_local_notifications_system_settings_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentLocalNotificationsSystemSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_local_notifications_system_settings is invalid. Received: " + tag);
        }
        // Local number 40, the one constant outside the 1–39 run.
        case  LAYOUT_ACTIVITYEXPORTPROGRESS: {
          if ("layout/activity_export_progress_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ActivityExportProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_export_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIVE: {
          if ("layout/fragment_live_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMANAGESYSTEMS: {
          if ("layout/fragment_manage_systems_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentManageSystemsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_manage_systems is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMENU: {
          if ("layout/fragment_menu_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMULTIVIEW: {
          if ("layout/fragment_multiview_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentMultiviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_multiview is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPLAYBACK: {
          if ("layout/fragment_playback_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentPlaybackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_playback is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPORTAPROBLEM: {
          if ("layout/fragment_report_a_problem_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentReportAProblemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report_a_problem is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSWITCHSYSTEM: {
          if ("layout/fragment_switch_system_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentSwitchSystemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_switch_system is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMCREATOR: {
          if ("layout/fragment_system_creator_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentSystemCreatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_creator is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMLOGIN: {
          if ("layout/fragment_system_login_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentSystemLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIEWS: {
          if ("layout/fragment_views_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentViewsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_views is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWHATSNEWITEM: {
          if ("layout/fragment_whats_new_item_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FragmentWhatsNewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_whats_new_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAMESTEPCONTROLS: {
          if ("layout/framestep_controls_0".equals(tag)) {
            return new com.dortedex.acs.databinding.FramestepControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for framestep_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTHEADER: {
          if ("layout/item_list_header_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ItemListHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLISTITEM: {
          if ("layout/item_list_item_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ItemListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPAGEHEADER: {
          if ("layout/item_page_header_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ItemPageHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_page_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ONSCREENBUTTONVIEW: {
          if ("layout/on_screen_button_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.OnScreenButtonViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for on_screen_button_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PASSWORDFIELDVIEW: {
          if ("layout/password_field_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.PasswordFieldViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for password_field_view is invalid. Received: " + tag);
        }
        case  LAYOUT_REMOTEDATAUSAGEVIEW: {
          if ("layout/remote_data_usage_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.RemoteDataUsageViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for remote_data_usage_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SERVICELEVEL: {
          if ("layout/service_level_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ServiceLevelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for service_level is invalid. Received: " + tag);
        }
        case  LAYOUT_SYSTEMDESCRIPTIONFRAGMENT: {
          if ("layout/system_description_fragment_0".equals(tag)) {
            return new com.dortedex.acs.databinding.SystemDescriptionFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for system_description_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SYSTEMLISTHEADER: {
          if ("layout/system_list_header_0".equals(tag)) {
            return new com.dortedex.acs.databinding.SystemListHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for system_list_header is invalid. Received: " + tag);
        }
        case  LAYOUT_SYSTEMLISTITEM: {
          if ("layout/system_list_item_0".equals(tag)) {
            return new com.dortedex.acs.databinding.SystemListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for system_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_USERNAMEFIELDVIEW: {
          if ("layout/username_field_view_0".equals(tag)) {
            return new com.dortedex.acs.databinding.UsernameFieldViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for username_field_view is invalid. Received: " + tag);
        }
        case  LAYOUT_VERSIONPREFERENCE: {
          if ("layout/version_preference_0".equals(tag)) {
            return new com.dortedex.acs.databinding.VersionPreferenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for version_preference is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEO: {
          if ("layout/video_0".equals(tag)) {
            return new com.dortedex.acs.databinding.VideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLOCALNOTIFCATIONCONNECTIONTYPE: {
          if ("layout/view_local_notifcation_connection_type_0".equals(tag)) {
            return new com.dortedex.acs.databinding.ViewLocalNotifcationConnectionTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_local_notifcation_connection_type is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, since every known local number has a case that either
    // returns or throws.
    return null;
  }

  /**
   * Array form of getDataBinder, for a layout bound from several root views; for this mapper it
   * only checks its input before returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup, so views[0] below is only read when at
    // least one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same step from R.layout id to local number as in the single-view method; unknown layouts
    // skip the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout whose first view has no tag throws,
      // as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for a known layout with a tagged first view the switch does nothing
      // and the method still returns null. None of this mapper's layouts is bound from an array of
      // root views.
      switch(localizedLayoutId) {
      }
    }
    // Null for every input that gets past the checks above.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag, so callers need to test only for 0.
    if (tag == null) {
      return 0;
    }
    // Looks the tag up in InnerLayoutIdLookup, whose keys are the same layout/<name>_0 strings
    // that getDataBinder checks. Example: layout/video_0 gives R.layout.video, while layout/video
    // without the suffix gives null here.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Returns the found id, or 0 when the map has no entry; the null check keeps a missing Integer
    // from being unboxed.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Reverse of the binding-variable numbering: number in, name out.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a number with no entry, and that null is passed on as is.
    // Example: 39 gives viewModel, 0 gives _all, and 43 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list and a new base adapters mapper on each call; the capacity of 1 matches the
    // single dependency added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters' mapper is the only dependency this mapper lists.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the binding-variable names. As a nested class its static block runs only when sKeys
   * is first read, which is on the first convertBrIdToString call, so the names are not built
   * while the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Keys run from 0 to 42 without gaps, 43 entries, matching the starting capacity given.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(43);

    static {
      // Number 0 is kept for _all. The names from 1 up are ordered by character code, so uppercase
      // sorts before lowercase: actionButtonViewModel at 2 comes before actionButtonsShown at 3.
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
      // 42 is the highest number; any number above it has no name here.
      sKeys.put(42, "warningTitle");
    }
  }

  /**
   * Holder for the table from tag to layout. It is initialized lazily on the first getLayoutId
   * call with a non-null tag, since a null tag returns before sKeys is touched.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 40 entries, one per local layout constant; the 39 is a starting capacity and the
     * HashMap resizes as needed.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // Each key is the exact tag string that getDataBinder compares for that layout, and each
      // value is the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP takes, so getLayoutId followed by
      // getDataBinder reaches the same case. A layout added to the other tables but not this one
      // would still bind, yet getLayoutId would return 0 for its tag.
      sKeys.put("layout/actionbutton_container_view_0", com.dortedex.acs.R.layout.actionbutton_container_view);
      sKeys.put("layout/actionbutton_view_0", com.dortedex.acs.R.layout.actionbutton_view);
      sKeys.put("layout/activity_discovery_0", com.dortedex.acs.R.layout.activity_discovery);
      sKeys.put("layout/activity_export_progress_0", com.dortedex.acs.R.layout.activity_export_progress);
      sKeys.put("layout/activity_main_0", com.dortedex.acs.R.layout.activity_main);
      sKeys.put("layout/activity_pager_live_0", com.dortedex.acs.R.layout.activity_pager_live);
      sKeys.put("layout/activity_pager_playback_0", com.dortedex.acs.R.layout.activity_pager_playback);
      sKeys.put("layout/activity_report_a_problem_0", com.dortedex.acs.R.layout.activity_report_a_problem);
      sKeys.put("layout/activity_report_a_problem_done_0", com.dortedex.acs.R.layout.activity_report_a_problem_done);
      sKeys.put("layout/fragment_discovery_0", com.dortedex.acs.R.layout.fragment_discovery);
      sKeys.put("layout/fragment_door_station_call_0", com.dortedex.acs.R.layout.fragment_door_station_call);
      sKeys.put("layout/fragment_help_0", com.dortedex.acs.R.layout.fragment_help);
      sKeys.put("layout/fragment_licenses_0", com.dortedex.acs.R.layout.fragment_licenses);
      sKeys.put("layout/fragment_live_0", com.dortedex.acs.R.layout.fragment_live);
      sKeys.put("layout/fragment_manage_systems_0", com.dortedex.acs.R.layout.fragment_manage_systems);
      sKeys.put("layout/fragment_menu_0", com.dortedex.acs.R.layout.fragment_menu);
      sKeys.put("layout/fragment_multiview_0", com.dortedex.acs.R.layout.fragment_multiview);
      sKeys.put("layout/fragment_playback_0", com.dortedex.acs.R.layout.fragment_playback);
      sKeys.put("layout/fragment_report_a_problem_0", com.dortedex.acs.R.layout.fragment_report_a_problem);
      sKeys.put("layout/fragment_switch_system_0", com.dortedex.acs.R.layout.fragment_switch_system);
      sKeys.put("layout/fragment_system_creator_0", com.dortedex.acs.R.layout.fragment_system_creator);
      sKeys.put("layout/fragment_system_login_0", com.dortedex.acs.R.layout.fragment_system_login);
      sKeys.put("layout/fragment_views_0", com.dortedex.acs.R.layout.fragment_views);
      sKeys.put("layout/fragment_whats_new_item_0", com.dortedex.acs.R.layout.fragment_whats_new_item);
      sKeys.put("layout/framestep_controls_0", com.dortedex.acs.R.layout.framestep_controls);
      sKeys.put("layout/item_list_header_0", com.dortedex.acs.R.layout.item_list_header);
      sKeys.put("layout/item_list_item_0", com.dortedex.acs.R.layout.item_list_item);
      sKeys.put("layout/item_page_header_0", com.dortedex.acs.R.layout.item_page_header);
      sKeys.put("layout/on_screen_button_view_0", com.dortedex.acs.R.layout.on_screen_button_view);
      sKeys.put("layout/password_field_view_0", com.dortedex.acs.R.layout.password_field_view);
      sKeys.put("layout/remote_data_usage_view_0", com.dortedex.acs.R.layout.remote_data_usage_view);
      sKeys.put("layout/service_level_0", com.dortedex.acs.R.layout.service_level);
      sKeys.put("layout/system_description_fragment_0", com.dortedex.acs.R.layout.system_description_fragment);
      sKeys.put("layout/system_list_header_0", com.dortedex.acs.R.layout.system_list_header);
      sKeys.put("layout/system_list_item_0", com.dortedex.acs.R.layout.system_list_item);
      sKeys.put("layout/username_field_view_0", com.dortedex.acs.R.layout.username_field_view);
      sKeys.put("layout/version_preference_0", com.dortedex.acs.R.layout.version_preference);
      sKeys.put("layout/video_0", com.dortedex.acs.R.layout.video);
      sKeys.put("layout/view_local_notifcation_connection_type_0", com.dortedex.acs.R.layout.view_local_notifcation_connection_type);
      // Last entry, matching the last put into INTERNAL_LAYOUT_ID_LOOKUP; the order of puts into a
      // HashMap has no effect on lookups.
      sKeys.put("layout/fragment_local_notifications_system_settings_0", com.dortedex.acs.R.layout.fragment_local_notifications_system_settings);
    }
  }
}
