package com.dortedex.acs.navigation.more.notificationsettings.local.network

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.database.SystemSsidDatabaseHelper
import com.dortedex.acs.databinding.FragmentLocalNotificationsSystemSettingsBinding
import com.dortedex.acs.helpers.LocationPermissionHelper
import com.dortedex.acs.helpers.WifiHelper
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.notifications.local.LocalNotificationService
import com.dortedex.acs.notifications.local.LocalSystemVerificationModel
import com.dortedex.acs.settings.LocalNotificationsHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithInputFieldSupportFragment

import kotlinx.coroutines.launch

/**
 * Fragment that includes settings for a system.
 * Has a dialog that enables the user to enter WLAN SSIds for the system. Also has a dialog
 * for selecting the connection type. Send the newly selected changes to the
 * [LocalNotificationSystemSettingsViewModel], which then posts the changes to the LiveData. These changes
 * are then fetched in this fragment and executed accordingly.
 */
class LocalNotificationsSystemSettingsFragment : NavigationBaseFragment(),
    LocalSystemVerificationModel.LocalSystemVerificationListener {

    /**
     * Scoped to the activity so toolbar content reaches the shared activity ViewModel. It falls
     * back to a fragment-scoped instance only when there is no activity.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
            ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }
    var localNsSystemSettingViewModel: LocalNotificationSystemSettingsViewModel? = null
    var binding: FragmentLocalNotificationsSystemSettingsBinding? = null
    private val args: LocalNotificationsSystemSettingsFragmentArgs by navArgs()

    /**
     * Gets parent fragment manager, handling the exception if fragment is not yet attached to a
     * host
     */
    private fun getParentFragmentManagerNullable(): FragmentManager? {
        // parentFragmentManager throws IllegalStateException when the fragment is not attached.
        // Callers treat null as "show nothing" and return.
        return try {
            parentFragmentManager
        } catch (exception: IllegalStateException) {
            AxisLog.e("No parent fragment manager found!", exception)
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with DataBindingUtil so the layout can bind localNsSettingsViewModel and
        // observe LiveData through lifecycleOwner.
        val binding = DataBindingUtil.inflate<FragmentLocalNotificationsSystemSettingsBinding>(
            LayoutInflater.from(context),
            R.layout.fragment_local_notifications_system_settings,
            container,
            false
        )
        this.binding = binding

        val systemDatabaseId = args.systemDatabaseId

        //Set up the recycler view listing the SSIDs associated with the system
        binding.associatedSsidList.layoutManager = LinearLayoutManager(context)
        binding.associatedSsidList.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        // Without an activity, no ViewModel or observers are set up and the bare inflated layout
        // is returned.
        activity?.let { currentActivity ->

            //Initiate viewModel for newly created fragment here
            val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T: ViewModel> create(modelClass: Class<T>): T {
                    // create runs only when this fragment's ViewModelStore holds no instance yet.
                    // Otherwise the stored ViewModel is returned with the verification model it
                    // was first built with.
                    @Suppress("UNCHECKED_CAST")
                    return LocalNotificationSystemSettingsViewModel(
                        currentActivity.application,
                        systemDatabaseId,
                        LocalSystemVerificationModel(this@LocalNotificationsSystemSettingsFragment)) as T
                }
            }).get(LocalNotificationSystemSettingsViewModel::class.java)
            // A retained ViewModel was built by an earlier fragment: this one shows its
            // verification dialogs now.
            viewModel.localSystemVerificationModel.listener = this

            // Runs on every view creation, including when a retained ViewModel is reused.
            viewModel.updateAndSyncStates()
            localNsSystemSettingViewModel = viewModel

            //Initiate binding viewModel and lifecycle owner
            binding.lifecycleOwner = this
            // Set after lifecycleOwner so the layout's LiveData bindings update with this
            // fragment.
            binding.localNsSettingsViewModel = localNsSystemSettingViewModel

            //Based on dialog fragment tag, open appropriate dialog and delete current value from LiveDialogData
            localNsSystemSettingViewModel?.dialogLiveData?.observe(viewLifecycleOwner, Observer {
                // Null is the cleared state posted below, not a dialog request.
                if (it == null) return@Observer
                // first is the dialog tag; second is the SSID, used only by the delete case.
                when(it.first) {
                    ADD_SSID_DIALOG_FRAGMENT_TAG -> addSsidDialog(currentActivity, systemDatabaseId)
                    CONNECTION_TYPE_DIALOG_FRAGMENT_TAG -> connectionTypeDialog(systemDatabaseId)
                    // A delete request without an SSID opens no dialog but is still cleared below.
                    DELETE_SSID_DIALOG_FRAGMENT_TAG -> {
                        val ssidToRemove = it.second
                        ssidToRemove?.let {
                            deleteSsidDialog(currentActivity, systemDatabaseId, it)
                        }
                    }
                }
                // Clears the event once handled so a retained value is not replayed when a new
                // view starts observing. The posted null comes back here asynchronously and is
                // skipped by the null check above.
                localNsSystemSettingViewModel?.dialogLiveData?.postValue(null)
            })

            // Update recycler view
            localNsSystemSettingViewModel?.ssidAdapterLiveData?.observe(viewLifecycleOwner,
                Observer { ssidAdapter ->
                    binding.associatedSsidList.adapter = ssidAdapter
                })

            //Update toolbar once system has been found
            localNsSystemSettingViewModel?.selectedSystem?.observe(viewLifecycleOwner, Observer { system ->
                mainViewModel.setToolbarContent(ToolbarContent(
                    system.name, null,
                    ToolbarIconResource(R.drawable.ic_back) { requireActivity().onBackPressed() },
                    null,
                    null,
                    null))
            })
        }
        AxisLog.i("Show local notification network settings")
        return binding.root
    }

    override fun onDestroyView() {
        // The adapter comes from ViewModel LiveData and outlives this view. Detaching it first
        // lets the RecyclerView unregister from it before the binding is dropped.
        binding?.associatedSsidList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Connection type dialog handling -
     * [LocalNotificationSystemSettingsViewModel] sets LiveData value that triggers the dialog
     * Dialog fragments sends user's choice of when they wish to receive local notifications as
     * LiveData update via [ConnectionTypeDialogListener] interface, which is implemented in
     * [LocalNotificationSystemSettingsViewModel].
     */
    private fun connectionTypeDialog(systemDatabaseId: Long) {

        //Open the connection type dialog fragment
        val localParentFragmentManager = getParentFragmentManagerNullable() ?: return
        localNsSystemSettingViewModel?.let {
            val dialog = ConnectionTypeDialogFragment.newInstance(systemDatabaseId)
            // The ViewModel receives the user's choice, so the result does not depend on this view
            // still existing.
            dialog.setConnectionTypeDialogListener(it) //Set and notify the listener for when the user has taken action
            dialog.show(localParentFragmentManager, CONNECTION_TYPE_DIALOG_FRAGMENT_TAG)
        }
    }

    /**
     * Add SSID dialog handling.
     * [LocalNotificationSystemSettingsViewModel] sets the dialog LiveData value, which triggers [addSsidDialog] to be executed.
     * After the user has made a choice, the [TwoButtonsDialogWithInputFieldSupportFragment] either
     * calls an input method for the entered SSID, or calls a cancel method.
     */

    private fun addSsidDialog(context: Context, systemDatabaseId: Long) {
        val localParentFragmentManager = getParentFragmentManagerNullable() ?: return

        val title = context.getString(R.string.local_notification_system_add_ssid_dialog_title)
        val message = context.getString(R.string.local_notification_system_add_ssid_dialog_message)
        val confirm = context.getString(R.string.app_ok)
        val cancel = context.getString(R.string.app_cancel)

        TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
            title, message, confirm, cancel,
            ADD_SSID_DIALOG_FRAGMENT_TAG, localParentFragmentManager, true, true,
            {   //Input method
                // The database write is asynchronous, so the list is updated in place rather than
                // reloaded. This assumes the adapter set from ssidAdapterLiveData is a
                // LocalNotificationSsidAdapter.
                SystemSsidDatabaseHelper.updateOrInsertAsync(context.contentResolver, systemDatabaseId, it)
                val adapter = (binding?.associatedSsidList?.adapter
                    ?: localNsSystemSettingViewModel?.ssidAdapterLiveData?.value) as? LocalNotificationSsidAdapter
                adapter?.addSsidToList(it)
                // The service is told after the local list changes, using the same operation keys
                // as the remove path.
                notifyServiceForSsidOperation(systemDatabaseId, "add_ssid", it, context)
            },
            null, //Cancel method - nothing needs to be done
            WifiHelper.getNetworkSSID())
    }

    /**
     * Delete SSID dialog handling.
     * [LocalNotificationSystemSettingsViewModel] sets the dialog LiveData value, which triggers [deleteSsidDialog] to be executed.
     * After the user has made a choice, the [TwoButtonsDialogSupportFragment] either
     * calls a confirm method, or calls a cancel method.
     */
    private fun deleteSsidDialog(context: Context, systemDatabaseId: Long, ssidToRemove: String) {
        val localParentFragmentManager = getParentFragmentManagerNullable() ?: return
        val title = context.getString(R.string.local_notification_system_remove_ssid_dialog_title)
        // The removal message template takes the SSID as its single format argument.
        val message = String.format(
            context.getString(R.string.local_notification_system_remove_ssid_dialog_message),
            ssidToRemove)
        val confirm = context.getString(R.string.app_yes)
        val cancel = context.getString(R.string.app_no)
        TwoButtonsDialogSupportFragment.showDialog(title, message, confirm, cancel,
            DELETE_SSID_DIALOG_FRAGMENT_TAG, localParentFragmentManager, true,
            true,
            {_, _ ->
                SystemSsidDatabaseHelper.deleteSingleSsid(context.contentResolver, systemDatabaseId, ssidToRemove)
                val adapter = (binding?.associatedSsidList?.adapter
                    ?: localNsSystemSettingViewModel?.ssidAdapterLiveData?.value) as? LocalNotificationSsidAdapter
                adapter?.removeSsidFromList(ssidToRemove)
                notifyServiceForSsidOperation(systemDatabaseId, "remove_ssid", ssidToRemove, context)
            },
            null)
    }

    /**
     * Notifies [LocalNotificationService] of the added/removed SSID for the system.
     */
    internal fun notifyServiceForSsidOperation(systemDatabaseId: Long, operation: String, ssid: String, context: Context) {
        // The service routes on the action string; the operation extra is either "add_ssid" or
        // "remove_ssid".
        context.startService(Intent(context, LocalNotificationService::class.java).apply {
            action = "update_ssid_for_system"
            putExtra("system_identifier", systemDatabaseId)
            putExtra("ssid_identifier", ssid)
            putExtra("update_ssid_operation", operation)
        })
    }

    /*
     * Once the location permission is granted by the user, the system is verified
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == LocationPermissionHelper.PERMISSIONS_REQUEST_LOCATION) {
            // Recorded as soon as this request returns, whether the permission was granted or
            // denied.
            SharedPrefsHelper.getInstance().hasLocationPermissionDecisionBeenMade = true
            // An empty result array means the request was interrupted. Only the first permission's
            // result is checked.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Verification runs in the fragment's lifecycle scope, so it is cancelled if the
                // fragment is destroyed.
                lifecycleScope.launch {
                    localNsSystemSettingViewModel?.verifySystem()
                }
            }
        }
    }

    /**
     * Callback from the verification model. It shows nothing when the fragment is detached or has
     * no context.
     */
    override fun showPermissionDialog() {
        val localParentFragmentManager = getParentFragmentManagerNullable() ?: return
        context?.let {
            LocalNotificationsHelper.showFailDialogForLocationPermission(it, this, localParentFragmentManager)
        }
    }

    /*
     * Displays the error alert dialog to the user.
     * The error is a pair of "title" and "Message", as received from the verification model.
     */
    override fun showFailDialog(error: Pair<String, String>) {
        // error.first is the title and error.second is the message.
        val localParentFragmentManager = getParentFragmentManagerNullable() ?: return
        context?.let {
            LocalNotificationsHelper.showFailDialog(it, error, localParentFragmentManager)
        }
    }

    /**
     * These tags name the dialog fragments and also serve as the event keys carried in
     * dialogLiveData.
     */
    companion object {
        const val ADD_SSID_DIALOG_FRAGMENT_TAG = "add_ssid_fragment_tag"
        const val CONNECTION_TYPE_DIALOG_FRAGMENT_TAG = "connection_type_fragment_tag"
        const val DELETE_SSID_DIALOG_FRAGMENT_TAG = "delete_ssid_fragment_tag"

        const val TAG = "LOCAL_NOTIFICATIONS_SETTINGS_FRAGMENT"
    }
}
