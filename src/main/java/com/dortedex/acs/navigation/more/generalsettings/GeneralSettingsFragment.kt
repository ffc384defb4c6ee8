/*
 * Shows the general settings screen from a preference XML backed by the settings_prefs file, and
 * logs analytics when the dynamic streaming or server time zone preference changes. It also
 * manages the door station lock screen PIN. The PIN preference's summary and click action depend
 * on whether a PIN is stored, and setting a PIN runs an entry dialog and then a confirmation
 * dialog before saving through AccountPrefsHelper. Toolbar clicks go to FeatureToggleViewModel,
 * whose recreateActivity event recreates the hosting activity. The change listener is registered
 * in onCreatePreferences and removed in onDestroy.
 */
package com.dortedex.acs.navigation.more.generalsettings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSettings
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.BiometricsAuthenticator
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment

class GeneralSettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {
  companion object {
    const val TAG = "GENERAL_SETTINGS_PREFERENCE_FRAGMENT"
    const val DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG =
      "DOOR_STATION_LOCK_SCREEN_PIN_DIALOG"
  }

  /**
   * Scoped to the hosting activity when one is attached, so the toolbar content reaches the
   * activity's shared view model; otherwise it falls back to this fragment's own scope. It is
   * lazy, so it is first resolved in onViewCreated.
   */
  private val mainViewModel: MainActivityViewModel by lazy {
    activity?.run {
      ViewModelProvider(this)[MainActivityViewModel::class.java]
    } ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
  }

  private var featureToggleViewModel: FeatureToggleViewModel? = null

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    // Must be set before addPreferencesFromResource so that the inflated preferences read and
    // write settings_prefs rather than the default preferences file.
    preferenceManager.sharedPreferencesName = "settings_prefs"
    addPreferencesFromResource(R.xml.preference_screen_app_settings)
    // Runs after inflation because it looks the PIN preference up by key.
    setDoorStationLockScreenPinCodeView()
    preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(
      this)
  }

  /**
   * Both branches read the new value back through SettingsPrefsHelper rather than from prefs, and
   * any other key is ignored.
   */
  override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
    if (key == SettingsPrefsHelper.DYNAMIC_STREAMING_KEY) {
      AnalyticsSettings.logDynamicStreaming(
          SettingsPrefsHelper.allowDynamicStreaming())
    }
    else if (key == SettingsPrefsHelper.USE_SERVER_TIME_ZONE_KEY) {
      AnalyticsSettings.logUseServerTimeZone(
          SettingsPrefsHelper.useServerTimeZone())
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    AxisLog.i("Show general settings")

    // Scoped to this fragment, so the click count survives configuration changes but is lost when
    // the fragment is destroyed for good.
    featureToggleViewModel = ViewModelProvider(this)[FeatureToggleViewModel::class.java]
    // Each event recreates the activity, which rebuilds this screen along with the rest of the
    // activity.
    featureToggleViewModel?.recreateActivity?.observe(this, Observer<Void?> {
      requireActivity().recreate()
    })
  }

  override fun onDestroy() {
    // Removes the listener from the same manager's preferences that onCreatePreferences registered
    // it on.
    preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    super.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The back icon goes through the activity's back dispatcher, and each toolbar click counts
    // toward the multi-click gesture in FeatureToggleViewModel.
    mainViewModel.setToolbarContent(
        ToolbarContent(
            resources.getString(R.string.more_general_list_item),
            navigationIcon = ToolbarIconResource(
                R.drawable.ic_back) { requireActivity().onBackPressedDispatcher.onBackPressed() },
            toolbarClickListener = {
              featureToggleViewModel?.let { afeatureToggleViewModel ->
                afeatureToggleViewModel.clicked(requireActivity())
              }
            }
        )
    )

    // Top padding of one action bar height shifts the list down below the toolbar area.
    listView.setPadding(
        0, resources.getDimensionPixelSize(R.dimen.action_bar_default_height), 0,
        0)
  }

  /**
   * First step of setting a PIN. A blank entry shows a toast and reopens this same dialog, while a
   * non-blank entry moves on to confirmation. Input is numeric and masked.
   */
  private fun attemptToSetDoorStationLockScreenPinCode() {
    TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
        title = getString(R.string.settings_intercom_lock_screen_pin_code_title),
        message = getString(R.string.settings_intercom_lock_screen_pin_code_dialog_desc),
        positiveButtonLabel = getString(R.string.app_ok),
        negativeButtonLabel = getString(R.string.button_cancel),
        tag = DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
        fragmentManager = parentFragmentManager,
        cancelOnTouchOutside = true,
        inputTextPositiveCallback = {
          if (it.isBlank()) {
            Toast.makeText(
                context,
                getString(R.string.settings_intercom_lock_screen_pin_code_toast_invalid),
                Toast.LENGTH_SHORT).show()
            attemptToSetDoorStationLockScreenPinCode()
          }
          else {
            confirmToSetDoorStationLockScreenPinCode(it)
          }
        },
        negativeCallback = null,
        defaultText = null,
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    )
  }

  /**
   * Second step: the PIN is saved only if the re-entry exactly equals desiredPinCode. On a
   * mismatch the flow restarts from the first dialog, and both dialogs share one tag.
   */
  private fun confirmToSetDoorStationLockScreenPinCode(desiredPinCode: String) {
    TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
        title = getString(R.string.settings_intercom_lock_screen_pin_code_title),
        message = getString(R.string.settings_intercom_lock_screen_pin_code_dialog_desc_confirm),
        positiveButtonLabel = getString(R.string.app_ok),
        negativeButtonLabel = getString(R.string.button_cancel),
        tag = DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
        fragmentManager = parentFragmentManager,
        cancelOnTouchOutside = true,
        inputTextPositiveCallback = {
          if (it == desiredPinCode) {
            AccountPrefsHelper.getInstance().setDoorStationLockScreenPinCode(
                desiredPinCode)
            // Refreshes the preference so that its summary and click action switch to the
            // stored-PIN state.
            setDoorStationLockScreenPinCodeView()
            Toast.makeText(
                context,
                getString(R.string.settings_intercom_lock_screen_pin_code_toast_success),
                Toast.LENGTH_SHORT).show()
          }
          else {
            attemptToSetDoorStationLockScreenPinCode()
            Toast.makeText(
                context,
                getString(R.string.settings_intercom_lock_screen_pin_code_toast_mismatch),
                Toast.LENGTH_SHORT).show()
          }
        },
        negativeCallback = null,
        defaultText = null,
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    )
  }

  /**
   * Asks before removing the stored PIN. Yes removes it and refreshes the preference, and no
   * passes a null callback.
   */
  private fun deleteApplicationPasswordDialog() {
    TwoButtonsDialogSupportFragment.showDialog(
        getString(R.string.settings_intercom_lock_screen_pin_code_dialog_title_delete),
        getString(R.string.settings_intercom_lock_screen_pin_code_dialog_desc_delete),
        getString(R.string.app_yes),
        getString(R.string.app_no),
        DOOR_STATION_LOCK_SCREEN_PIN_CODE_DIALOG_TAG,
        parentFragmentManager,
        true,
        true,
        { dialog, id ->
          AccountPrefsHelper.getInstance().removePinCode()
          setDoorStationLockScreenPinCodeView()
          Toast.makeText(
              context,
              getString(R.string.settings_intercom_lock_screen_pin_code_toast_deleted),
              Toast.LENGTH_SHORT).show()
        },
        null
    )
  }

  /**
   * With a PIN stored, the summary is shown in the accent colour and a click offers deletion.
   * Without one, a click starts PIN entry, and only the summary text differs by whether biometric
   * authentication is possible. This runs again after every save or delete, so the listener always
   * matches the stored state.
   */
  private fun setDoorStationLockScreenPinCodeView() {
    findPreference<Preference>(AccountPrefsHelper.KEY_LOCK_SCREEN_PIN_KEY)?.apply {
      if (AccountPrefsHelper.getInstance().doorStationLockScreenPinCode.isNotBlank()) {
        val spannable =
          SpannableString(getString(R.string.settings_intercom_lock_screen_pin_code_done))
        // The colour span covers the whole text, from 0 to its length, with no flags.
        spannable.setSpan(
            ForegroundColorSpan(
                resources.getColor(R.color.app_accent, null)), 0,
            spannable.length, 0)
        summary = spannable

        onPreferenceClickListener = Preference.OnPreferenceClickListener {
          deleteApplicationPasswordDialog()
          true
        }
      }
      else {
        if (BiometricsAuthenticator.isBiometricAuthPossible(context)) {
          onPreferenceClickListener = Preference.OnPreferenceClickListener {
            attemptToSetDoorStationLockScreenPinCode()
            true
          }
          summary =
            getString(R.string.settings_intercom_lock_screen_pin_code_summary_with_biometric)
        }
        else {
          onPreferenceClickListener = Preference.OnPreferenceClickListener {
            attemptToSetDoorStationLockScreenPinCode()
            true
          }
          summary =
            getString(R.string.settings_intercom_lock_screen_pin_code_summary_no_biometric)
        }
      }
    }
  }
}
