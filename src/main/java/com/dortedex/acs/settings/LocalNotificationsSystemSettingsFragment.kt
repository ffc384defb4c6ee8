/*
 * Shows the notification settings screen for one stored system, picked by a database id in the
 * fragment arguments, and lets the user choose a connection type and add or remove associated
 * SSIDs. onCreateView fetches an activity-scoped view model keyed by that id, binds it to the
 * layout and observes two LiveData values: one carries dialog requests as a tag plus an optional
 * SSID, the other the list adapter. The dialog callbacks write SSID changes to the database, patch
 * the adapter directly and send an intent to LocalNotificationService. Permission results and the
 * verification model's callbacks come back through this fragment to rerun verification or show
 * failure dialogs.
 */
package com.dortedex.acs.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.database.SystemSsidDatabaseHelper
import com.dortedex.acs.databinding.FragmentLocalNotificationsSystemSettingsBinding
import com.dortedex.acs.helpers.LocationPermissionHelper
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment
import kotlinx.coroutines.launch

/**
 * Acting as the LocalSystemVerificationListener lets the shared verification model call back into
 * whichever fragment currently shows the system.
 */
class LocalNotificationsSystemSettingsFragment : Fragment(), LocalSystemVerificationModel.LocalSystemVerificationListener {

    /**
     * Null until onCreateView inflates the layout; the SSID dialog callbacks reach the list
     * adapter through it.
     */
    var binding: FragmentLocalNotificationsSystemSettingsBinding? = null
    /**
     * Stays null when the arguments bundle or the activity is missing, and then every call made
     * through it here does nothing.
     */
    var localNsSystemSettingViewModel: LocalNotificationSystemSettingsViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Create binding for this fragment
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.fragment_local_notifications_system_settings,
            container,
            false
        )

        // Extract the arguments that were passed to this fragment
        val systemDatabaseId: Long? = arguments?.getLong(ARG_SYSTEM_DATABASE_ID)

        // Make sure arguments are not null
        if (systemDatabaseId != null) {
            // Start the recyclerview
            binding?.associatedSsidList?.layoutManager = LinearLayoutManager(context)
            binding?.associatedSsidList?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            // Make sure activity is not null
            val activity = activity
            if (activity != null) {
                // Create the view model for this fragment and update and sync states
                localNsSystemSettingViewModel = ViewModelProvider(activity, object : ViewModelProvider.Factory {
                    // The activity owns this view model, so create runs only when its store has no
                    // instance yet for this system id. Later fragments for the same system get the
                    // existing instance and set themselves as its verification listener below.
                    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                        val localSystemSettings = LocalSystemVerificationModel(this@LocalNotificationsSystemSettingsFragment)
                        return LocalNotificationSystemSettingsViewModel(activity.application,
                            systemDatabaseId, localSystemSettings) as T
                    }
                }).get("$ARG_SYSTEM_DATABASE_ID:$systemDatabaseId", LocalNotificationSystemSettingsViewModel::class.java)
                localNsSystemSettingViewModel?.localSystemVerificationModel?.listener = this
                localNsSystemSettingViewModel?.updateAndSyncStates()

                // Set up data binding fields
                binding?.lifecycleOwner = this
                // With the lifecycle owner already set, the LiveData fields that the layout reads
                // from this view model update the views by themselves.
                binding?.localNsSettingsViewModel = localNsSystemSettingViewModel

                // Observe LiveData to handle all types of dialogs
                localNsSystemSettingViewModel?.dialogLiveData?.observe(viewLifecycleOwner, { dialog ->
                    if (dialog != null) {
                        // The pair's first value is a dialog tag and its second an SSID used only
                        // for deletion; an unknown tag or a delete request without an SSID opens
                        // nothing. Either way the value is reset to null afterwards, so an
                        // observer registered later, such as after the view is recreated, is not
                        // handed the old request and does not reopen the dialog; the null check
                        // then skips that reset value.
                        when (dialog.first) {
                            CONNECTION_TYPE_DIALOG_FRAGMENT_TAG -> connectionTypeDialog(systemDatabaseId)
                            ADD_SSID_DIALOG_FRAGMENT_TAG -> addSsidDialog(activity, systemDatabaseId)
                            DELETE_SSID_DIALOG_FRAGMENT_TAG -> {
                                val selectedSsid = dialog.second
                                if (selectedSsid != null) {
                                    deleteSsidDialog(activity, systemDatabaseId, selectedSsid)
                                }
                            }
                        }
                        // Reset live data now that we opened the dialog
                        localNsSystemSettingViewModel?.dialogLiveData?.postValue(null)
                    }
                })

                // Observe adapter to be used in recycler view
                localNsSystemSettingViewModel?.ssidAdapterLiveData?.observe(viewLifecycleOwner, { ssidAdapter ->
                    binding?.associatedSsidList?.adapter = ssidAdapter
                })
            }
        }

        // When the arguments or the activity are missing, the inflated layout is still returned,
        // but with no view model, observers or list adapter.
        return binding?.root
    }

    /**
     * Does nothing without a view model; otherwise the view model becomes the dialog's listener,
     * so the chosen connection type goes to it and not to this fragment.
     */
    fun connectionTypeDialog(systemDatabaseId: Long) {
        localNsSystemSettingViewModel?.let {
            val connectionTypeDialogFragment = ConnectionTypeDialogFragment.newInstance(systemDatabaseId)
            connectionTypeDialogFragment.connectionTypeDialogListener = it
            connectionTypeDialogFragment.show(parentFragmentManager, CONNECTION_TYPE_DIALOG_FRAGMENT_TAG)
        }
    }

    /**
     * The input dialog also receives WifiHelper.getNetworkSSID() as its last argument. On confirm
     * the typed text is saved, appended to the existing list adapter rather than reloaded, and
     * sent to the service as an "add_ssid" operation; the cast needs the adapter from
     * ssidAdapterLiveData to be in place by then.
     */
    fun addSsidDialog(context: Context, systemDatabaseId: Long) {
        val title = context.getString(R.string.local_notification_system_add_ssid_dialog_title)
        val message = context.getString(R.string.local_notification_system_add_ssid_dialog_message)
        val positiveButtonText = context.getString(R.string.app_ok)
        val negativeButtonText = context.getString(R.string.app_cancel)
        TwoButtonsDialogWithInputFieldSupportFragment.showDialog(title, message, positiveButtonText, negativeButtonText,
            ADD_SSID_DIALOG_FRAGMENT_TAG, parentFragmentManager, { inputText: String ->
                // Update database async
                SystemSsidDatabaseHelper.updateOrInsertAsync(context.contentResolver, systemDatabaseId, inputText)

                // Manually update the recyclerview
                (binding?.associatedSsidList?.adapter as LocalNotificationSsidAdapter).addSsidToList(inputText)

                // Update service to let it know we have added an SSID to the system
                notifyServiceForSsidOperation(systemDatabaseId, "add_ssid", inputText, context)
            }, null, true, WifiHelper.getNetworkSSID())
    }

    /**
     * The remove message is a format string whose placeholder receives the SSID. On "yes" the SSID
     * is deleted from the database, dropped from the adapter and reported as "remove_ssid"; "no"
     * has no listener.
     */
    fun deleteSsidDialog(context: Context, systemDatabaseId: Long, ssid: String) {
        val title: String = context.getString(R.string.local_notification_system_remove_ssid_dialog_title)
        val message: String = context.getString(R.string.local_notification_system_remove_ssid_dialog_message)
        val messageToUse = String.format(message, ssid)
        val positiveButtonText: String = context.getString(R.string.app_yes)
        val negativeButtonText: String = context.getString(R.string.app_no)
        TwoButtonsDialogSupportFragment.showDialog(title, messageToUse, positiveButtonText, negativeButtonText, DELETE_SSID_DIALOG_FRAGMENT_TAG, parentFragmentManager, DialogInterface.OnClickListener { _, _ ->
            // Update database
            SystemSsidDatabaseHelper.deleteSingleSsid(context.contentResolver, systemDatabaseId, ssid)

            // Manually update the recyclerview
            (binding?.associatedSsidList?.adapter as LocalNotificationSsidAdapter).removeSsidFromList(ssid)

            // Update service to let it know we have removed an SSID from the system
            notifyServiceForSsidOperation(systemDatabaseId, "remove_ssid", ssid, context)
        }, null)
    }

    /**
     * Both operations use one action, and the service tells them apart by the operation extra;
     * e.g. removing "Office" from system 42 sends system_identifier 42, ssid_identifier "Office"
     * and update_ssid_operation "remove_ssid".
     */
    private fun notifyServiceForSsidOperation(systemDatabaseId: Long, operation: String, ssid: String, context: Context) {
        val ssidUpdateIntent = Intent(context, LocalNotificationService::class.java)
        ssidUpdateIntent.action = "update_ssid_for_system"
        ssidUpdateIntent.putExtra("system_identifier", systemDatabaseId)
        ssidUpdateIntent.putExtra("ssid_identifier", ssid)
        ssidUpdateIntent.putExtra("update_ssid_operation", operation)
        context.startService(ssidUpdateIntent)
    }

    /**
     * The decision is recorded before the result is checked, so a denial or an empty result still
     * counts as made. Only the first grant result is read, and verification reruns in
     * lifecycleScope, whose coroutine is cancelled when the fragment is destroyed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only handle the location permission request code
        if (requestCode == LocationPermissionHelper.PERMISSIONS_REQUEST_LOCATION) {
            // Record that the user has made a location permission decision
            SharedPrefsHelper.getInstance().setHasLocationPermissionDecisionBeenMade(true)

            // Check if the user allowed the permission
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                lifecycleScope.launch {
                    localNsSystemSettingViewModel?.verifySystem()
                }
            }
        }
    }

    /**
     * context is null while the fragment is detached, and then no dialog is shown.
     */
    override fun showPermissionDialog() {
        context?.let {
            LocalNotificationsHelper.showFailDialogForLocationPermission(it, this, parentFragmentManager)
        }
    }

    /**
     * The error pair is handed on unchanged to LocalNotificationsHelper together with this
     * fragment's parent fragment manager.
     */
    override fun showFailDialog(error: Pair<String, String>) {
        LocalNotificationsHelper.showFailDialog(error, parentFragmentManager)
    }

    companion object {
        const val TAG = "LOCAL_NOTIFICATIONS_SETTINGS_FRAGMENT"

        /**
         * Private, so newInstance is the only code here that writes this argument; the same name
         * also prefixes the view model key.
         */
        private const val ARG_SYSTEM_DATABASE_ID = "system_database_id"

        /**
         * These tags serve both as the values expected in dialogLiveData and as the
         * fragment-manager tags of the dialogs shown.
         */
        const val CONNECTION_TYPE_DIALOG_FRAGMENT_TAG = "connection_type_fragment_tag"
        const val ADD_SSID_DIALOG_FRAGMENT_TAG = "add_ssid_fragment_tag"
        const val DELETE_SSID_DIALOG_FRAGMENT_TAG = "delete_ssid_fragment_tag"

        /**
         * The id goes into the arguments bundle, which the fragment manager keeps when it
         * recreates the fragment, so onCreateView can read it again.
         */
        @JvmStatic
        fun newInstance(systemDatabaseId: Long): LocalNotificationsSystemSettingsFragment {
            val fragment = LocalNotificationsSystemSettingsFragment()
            val args = Bundle()
            args.putLong(ARG_SYSTEM_DATABASE_ID, systemDatabaseId)
            fragment.arguments = args
            return fragment
        }
    }
}
