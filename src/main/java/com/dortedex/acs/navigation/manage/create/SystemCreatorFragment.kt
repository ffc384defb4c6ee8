/*
 * Shows a form for adding a system, editing a stored one, or logging into a discovered one, with
 * the mode and database id taken from the navigation arguments. onViewCreated first resolves the
 * SystemInfo for that mode. It then builds the two credential field view models and a
 * SystemCreatorViewModel that shares the verify view model and the main view model's certificate
 * listener, and observes its LiveData for progress, completion and certificate events. The
 * certificate dialogs write an accepted fingerprint into the view model's builder and rerun
 * verification. The toolbar menu offers remove or log out, each confirmed by a dialog before
 * cleanup and leaving the screen.
 */
package com.dortedex.acs.navigation.manage.create

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSystemCertificate
import com.dortedex.acs.analytics.events.AnalyticsSystemCreator
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.certificate.SystemCertificateValidation
import com.dortedex.acs.database.DataCleaner
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.databinding.FragmentSystemCreatorBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.helpers.ClipboardHelper
import com.dortedex.acs.helpers.DialogBuilder
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.login.IsLoggedInRemoteSystem
import com.dortedex.acs.login.VerifySystemViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.notifications.local.LocalNotificationBroadcastReceiver
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SystemCreatorFragment : NavigationBaseFragment() {
    /**
     * Scoped to the activity when one is attached, so toolbar content, certificate updates and
     * direct system entry reach the activity's shared instance; otherwise it falls back to a
     * fragment-scoped instance.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let {
            ViewModelProvider(it).get(MainActivityViewModel::class.java)
        } ?: ViewModelProvider(this@SystemCreatorFragment).get(MainActivityViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated and handed to SystemCreatorViewModel, so both work on the same
     * verification state; onDestroyView cancels it.
     */
    private lateinit var verifySystemViewModel: VerifySystemViewModel
    private lateinit var systemCreatorViewModel: SystemCreatorViewModel

    private val args by navArgs<SystemCreatorFragmentArgs>()

    /**
     * Defaults are overwritten from the navigation args; -1L means "no stored system".
     */
    private var creatorMode = CreatorMode.ADD
    private var systemDatabaseId = -1L

    /**
     * Null in ADD mode, and in DISCOVERY mode with an id whose lookup finds nothing; the remove
     * dialog then falls back to an empty name.
     */
    private var system: SystemInfo? = null
    /**
     * Only set in EDIT mode, so in other modes both menu visibility checks treat the system as
     * local.
     */
    private var systemHasRemoteAccess = false

    /**
     * Held only between onCreateView and onDestroyView; methods that need it return early when it
     * is null.
     */
    private var binding: FragmentSystemCreatorBinding? = null

    /**
     * Only assigned when the menu is created, which can happen after progress updates arrive,
     * hence the isInitialized checks in progressObserver.
     */
    private lateinit var removeAction: MenuItem
    private lateinit var logoutAction: MenuItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentSystemCreatorBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_system_creator, container, false)
        this.binding = binding
        // Using the view lifecycle keeps layout expressions bound to LiveData only while the view
        // exists.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        // Cancelling before the binding is dropped stops verification work tied to a view that is
        // going away.
        verifySystemViewModel.cancel()
        binding = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an activity or binding, nothing is created: no view models, observers, toolbar
        // or menu.
        val activity = activity ?: return
        val binding = binding ?: return

        verifySystemViewModel = createViewModel { VerifySystemViewModel() }

        creatorMode = args.systemCreatorMode
        systemDatabaseId = args.systemDatabaseId

        // Filled only in EDIT mode and applied at the end, because the view model it is given to
        // does not exist yet.
        var systemCertificate: SystemCertificate? = null
        system = when (creatorMode) {
            CreatorMode.ADD -> {
                AxisLog.i("Show add manually view")
                null
            }

            CreatorMode.EDIT -> {
                // EDIT needs a stored system; returning here leaves the form without view models
                // or observers.
                if (systemDatabaseId == -1L) {
                    AxisLog.e("Can't EDIT a system without DB ID!")
                    return
                }

                // getSystem blocks this thread until the database answers. The stored fingerprint
                // becomes the current certificate, and remote access decides which menu action is
                // shown.
                getSystem(systemDatabaseId)?.apply {
                    systemCertificate = SystemCertificate(fingerprint)
                    systemHasRemoteAccess = this.hasRemoteAccess()
                    AxisLog.i("Show system info for system $name. Is Remote: $systemHasRemoteAccess")
                } ?: run {
                    AxisLog.e("Couldn't find system in DB!")
                    return
                }
            }

            CreatorMode.DISCOVERY -> {
                // With no id, the system was found locally and is built from address, port and
                // server name in the args, with the port widened to Long; all three must be
                // present. With an id, the stored system is loaded.
                if (systemDatabaseId == -1L) {
                    AxisLog.d("Show add local view")
                    val address = args.address
                    val port = args.port
                    val servername = args.servername
                    if (address != null && port != null && servername != null) {
                        SystemInfo.Builder().address(address).port(port.toLong()).name(servername).build()
                    } else {
                        AxisLog.e("Bad args for system login!")
                        return
                    }
                } else {
                    AxisLog.d("Show add remote view")
                    getSystem(systemDatabaseId)
                }
            }
        }

        // Each field view model receives the resolved system (possibly null) so it can reflect
        // that system's values.
        val credentialsOnlyPasswordFieldViewModel = createViewModel {
            CredentialsOnlyPasswordFieldViewModel(activity.application, system, creatorMode)
        }
        binding.credentialsOnlyPasswordFieldViewModel = credentialsOnlyPasswordFieldViewModel

        val credentialsOnlyUsernameFieldViewModel = createViewModel {
            CredentialsOnlyUsernameFieldViewModel(activity.application, system)
        }
        binding.credentialsOnlyUsernameFieldViewModel = credentialsOnlyUsernameFieldViewModel

        // The view model gets the verifier, both field view models, the mode and the activity's
        // certificate listener, so it can check credentials and certificates before saving.
        systemCreatorViewModel = createViewModel {
            SystemCreatorViewModel(
                system,
                verifySystemViewModel,
                credentialsOnlyPasswordFieldViewModel,
                credentialsOnlyUsernameFieldViewModel,
                creatorMode,
                mainViewModel.certificateListener,
                activity.application
            )
        }
        binding.systemCreatorViewModel = systemCreatorViewModel

        // All observers use viewLifecycleOwner, so they detach with the view and are registered
        // again on the next onViewCreated.
        systemCreatorViewModel.progressOngoing.observe(viewLifecycleOwner, progressObserver)
        systemCreatorViewModel.onDoneEditing.observe(viewLifecycleOwner, doneEditingObserver)
        systemCreatorViewModel.onDoneAdding.observe(viewLifecycleOwner, doneAddingObserver)
        systemCreatorViewModel.requestCertificateUpdate.observe(
            viewLifecycleOwner,
            requestCertificateUpdateObserver
        )
        systemCreatorViewModel.showCertificateChangedDialog.observe(
            viewLifecycleOwner,
            showCertificateChangedDialogObserver
        )
        systemCreatorViewModel.showCertificateInfoDialog.observe(
            viewLifecycleOwner,
            showCertificateInfoDialogObserver
        )

        // Seeds the view model with the stored fingerprint, which the accept paths later copy into
        // the builder.
        systemCertificate?.let {
            systemCreatorViewModel.receivedCertificate = it
        }

        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = getToolbarTitle(system),
                navigationIcon = ToolbarIconResource(R.drawable.ic_close) {
                    // Closing through the toolbar icon uses the same exit as a finished edit.
                    onBackPressedHandled()
                })
        )
        (activity as MenuHost).addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // Runs here and on every configuration change, because the dimension resources it reads
        // can differ per configuration.
        updateLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * Reapplies widths, margins and divider heights from resources. The fields container gets a
     * fixed width and is centred horizontally.
     */
    private fun updateLayout() {
        val binding = binding ?: return

        val fieldLayoutWidth = LayoutParams(
            resources.getDimensionPixelSize(R.dimen.login_view_width),
            LayoutParams.WRAP_CONTENT
        )
        fieldLayoutWidth.gravity = Gravity.CENTER_HORIZONTAL
        binding.inputFieldsContainer.layoutParams = fieldLayoutWidth

        // EDIT styles the system name title with LinearLayout params; other modes style the system
        // info title with FrameLayout params. The margins below are set on the object the view now
        // holds, so they apply to whichever title was chosen.
        val titleLayout = when (creatorMode) {
            CreatorMode.EDIT -> {
                val titleLayout = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                binding.systemNameTitle.layoutParams = titleLayout
                titleLayout
            }
            else -> {
                val titleLayout = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                binding.systemInfoTitle.layoutParams = titleLayout
                titleLayout
            }
        }
        titleLayout.setMargins(
            resources.getDimensionPixelSize(R.dimen.login_standard_margin),
            resources.getDimensionPixelSize(R.dimen.login_inline_top_margin),
            resources.getDimensionPixelSize(R.dimen.login_standard_margin),
            resources.getDimensionPixelSize(R.dimen.login_inline_bottom_margin)
        )

        // Each mode only sizes its own divider, with a height from its own dimension.
        if (creatorMode == CreatorMode.EDIT) {
            binding.dividerEdit.layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.login_divider_height_edit)
            )
        } else {
            binding.divider.layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.login_divider_height)
            )
        }
    }

    /**
     * EDIT and ADD use fixed strings, DISCOVERY shows the discovered server name, or an empty
     * title when the system is null.
     */
    private fun getToolbarTitle(system: SystemInfo?) =
        when (creatorMode) {
            CreatorMode.EDIT -> getString(R.string.system_edit_mode)
            CreatorMode.DISCOVERY -> system?.name ?: ""
            else -> getString(R.string.system_add_mode)
        }

    /**
     * Both buttons share removeSystemListener, which acts only on the positive button. Touching
     * outside does not dismiss the dialog, so the user must answer.
     */
    private fun showRemoveSystemDialog() {
        val context = context ?: return
        val systemName = system?.name ?: ""
        val message = resources.getString(R.string.remove_system_message, systemName)

        val removeSystemDialog = AlertDialog.Builder(context)
            .setTitle(R.string.remove_system_title)
            .setMessage(message)
            .setPositiveButton(R.string.app_yes, removeSystemListener)
            .setNegativeButton(R.string.app_no, removeSystemListener)
            .create()
        removeSystemDialog.setCanceledOnTouchOutside(false)
        removeSystemDialog.show()
    }

    /**
     * On confirmation, the system is built from the view model's current builder. Its local data
     * is cleaned by database id, it is dropped from the logged-in remote set when it has a remote
     * id, and the screen is left.
     */
    private fun showLogoutSystemDialog() {
        val activity = activity ?: return
        TwoButtonsDialogSupportFragment.showDialog(
            null,
            resources.getString(R.string.log_out_message),
            resources.getString(R.string.app_yes),
            resources.getString(R.string.app_no),
            "LOG_OUT_DIALOG_FRAGMENT_TAG",
            activity.supportFragmentManager,
            false,
            true,
            { _, _ ->
                systemBuilder.build().apply {
                    DataCleaner.cleanUpDataForSystem(this.databaseId)
                    this.remoteSystemId?.let { IsLoggedInRemoteSystem.instance.removeSystem(it) }
                }

                AnalyticsSystemCreator.logLogOutFromSystem()
                onBackPressedHandled()
            },
            null
        )
    }

    /**
     * First certificate dialog, shown for a new or changed certificate with the server address;
     * answers go to certificateChangedDialogListener.
     */
    private fun showCertificateAddNewDialog(certificateChangeListener: DialogInterface.OnClickListener, systemAddress: String) {
        val context = context ?: return
        AnalyticsSystemCertificate.logNewSystemCertDialogShown()
        DialogBuilder(context).createCertificateDialog(certificateChangeListener, systemAddress).show()
    }

    /**
     * The copy listener is attached after show() because an AlertDialog creates its buttons only
     * when shown.
     */
    private fun showCertificateChangedExtraDialog(certificateChangeListener: DialogInterface.OnClickListener, certificateId: String) {
        val context = context ?: return
        val dialog = DialogBuilder(context).createCertificateWithIdDialog(
            certificateChangeListener,
            certificateId
        )
        dialog.show()
        setCopyCertIdButtonListener(dialog, certificateId)
    }

    /**
     * Info-only variant with no action listener and a close label; its copy tap is logged as a
     * cert info copy.
     */
    private fun showCertificateInfoDialog(certificateId: String) {
        val context = context ?: return
        AnalyticsSystemCertificate.logCertInfoDialogShown()
        val dialog = DialogBuilder(context).createCertificateWithIdDialog(
                null,
                certificateId,
                R.string.system_info_certificate_id_dialog_title,
                null,
                R.string.button_close)
        dialog.show()
        setCopyCertIdButtonListener(dialog, certificateId, true)
    }

    /**
     * Setting the button's own click listener replaces the dialog's handler, so copying does not
     * dismiss the dialog. The flag only chooses which analytics event is logged.
     */
    private fun setCopyCertIdButtonListener(dialog: AlertDialog, certificateId: String, isShowingCertInfo: Boolean = false) {
        val context = context ?: return
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener{
            if (isShowingCertInfo) {
                AnalyticsSystemCertificate.logCertInfoDialogCopy()
            } else {
                AnalyticsSystemCertificate.logNewSystemCertDialogCopy()
            }
            ClipboardHelper.copyCertIdIntoClipboard(certificateId, context)
        }
    }

    /**
     * Sends an explicit broadcast to the local notification receiver asking it to stop the
     * connection for this system, identified by its database id.
     */
    private fun requestLocalNotificationServiceShutdown(context: Context, system: SystemInfo) {
        val intent = Intent(context, LocalNotificationBroadcastReceiver::class.java).apply {
            action = "stop_system_connection"
            putExtra("system_identifier", system.databaseId)
        }
        context.sendBroadcast(intent)
    }

    /**
     * Handles the first certificate dialog. "Read more" converts the pending validation's
     * fingerprint to a certificate id and opens the extra dialog. Accepting copies the received
     * fingerprint into the builder and reruns verification, which assumes receivedCertificate was
     * set. Declining only logs.
     */
    private val certificateChangedDialogListener =
        DialogInterface.OnClickListener { _, id ->
            when (id) {
                DialogInterface.BUTTON_NEUTRAL -> {
                    AxisLog.i("User pressed read more regarding certificate.")
                    AnalyticsSystemCertificate.logNewSystemCertDialogMore()
                    systemCreatorViewModel.showCertificateChangedDialog.value?.let { systemCertificate ->
                        showCertificateChangedExtraDialog(
                            certificateChangedExtraDialogListener,
                            CertificateValidator.convertToCertificateId(systemCertificate.systemCertificate.fingerprint)
                        )
                    }
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    AxisLog.i("User accepted a new certificate from server.")
                    AnalyticsSystemCertificate.logNewSystemCertDialogConnectFirst()
                    systemBuilder.fingerprint(systemCreatorViewModel.receivedCertificate!!.fingerprint)
                    systemCreatorViewModel.verifySystem()
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    AxisLog.i("User did not accept the new certificate from server.")
                    AnalyticsSystemCertificate.logNewSystemCertDialogCancelFirst()
                }
            }
        }

    /**
     * Same accept and decline paths as the first dialog, logged as the second step so the two
     * dialogs can be told apart.
     */
    private val certificateChangedExtraDialogListener =
        DialogInterface.OnClickListener { _, id ->
            when (id) {
                DialogInterface.BUTTON_POSITIVE -> {
                    AxisLog.i("User accepted a new certificate from server.")
                    AnalyticsSystemCertificate.logNewSystemCertDialogConnectSecond()
                    systemBuilder.fingerprint(systemCreatorViewModel.receivedCertificate!!.fingerprint)
                    systemCreatorViewModel.verifySystem()
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    AxisLog.i("User did not accept the new certificate from server.")
                    AnalyticsSystemCertificate.logNewSystemCertDialogCancelSecond()
                }
            }
        }

    /**
     * Blocks the calling thread while an IO dispatcher reads the first emission of the system's
     * flow, then maps it; null when the DAO gives no flow.
     */
    private fun getSystem(systemDatabaseId: Long): SystemInfo? {
        return runBlocking(Dispatchers.IO) {
            systemDao.getSystemWithDatabaseId(systemDatabaseId)?.first()
        }?.toSystemInfo()
    }

    /**
     * Converts the system's fingerprint to a certificate id and shows it with a copy button.
     */
    private val showCertificateInfoDialogObserver =
        Observer<SystemInfo> { systemInfo ->
            AxisLog.i("User pressed show certificate Id.")
            showCertificateInfoDialog(CertificateValidator.convertToCertificateId(systemInfo.fingerprint))
        }

    /**
     * Opens the first certificate dialog for the system whose certificate failed validation.
     */
    private val showCertificateChangedDialogObserver =
        Observer<SystemCertificateValidation> { systemCertificateValidation ->
            showCertificateAddNewDialog(
                certificateChangedDialogListener,
                systemCertificateValidation.system.address
            )
        }

    /**
     * Disables remove and log out while an operation is running and enables them again when it
     * ends, so they cannot start during verification.
     */
    private val progressObserver =
        Observer<Boolean> { progressActive ->
            val enableActions = !progressActive
            if (::removeAction.isInitialized) {
                removeAction.isEnabled = enableActions
            }
            if (::logoutAction.isInitialized) {
                logoutAction.isEnabled = enableActions
            }
        }

    /**
     * The event carries no data; a finished edit just closes the screen.
     */
    private val doneEditingObserver =
        Observer<Void?> {
            onBackPressedHandled()
        }

    /**
     * Hands the new system to the main view model before navigating, so the multiview screen opens
     * on that system.
     */
    private val doneAddingObserver =
        Observer<SystemInfo> {
            mainViewModel.enterSystemDirectly(it)
            navigateTo(SystemCreatorFragmentDirections.actionSystemCreatorToMultiview())
        }

    /**
     * On confirmation, the database delete runs in a coroutine not tied to this fragment, so it
     * continues after the screen closes. Data cleanup, the notification shutdown and pref removal
     * run at once, without waiting for the delete.
     */
    private val removeSystemListener =
        DialogInterface.OnClickListener { _: DialogInterface?, id: Int ->
            if (id == DialogInterface.BUTTON_POSITIVE) {
                val activity = activity ?: return@OnClickListener
                systemCreatorViewModel.system?.let { toRemove ->
                    CoroutineScope(Dispatchers.IO).launch {
                        systemDao.delete(toRemove.databaseId)
                    }
                    DataCleaner.cleanUpDataForSystem(toRemove.databaseId)
                    requestLocalNotificationServiceShutdown(activity, toRemove)
                    SettingsPrefsHelper.deleteLocalSystemPref(toRemove.databaseId)

                    AnalyticsSystemCreator.logDeleteSystem()
                    onBackPressedHandled()
                }
            }
        }

    /**
     * Forwards the system to the main view model for a certificate update.
     */
    private val requestCertificateUpdateObserver =
        Observer<SystemInfo> {
            mainViewModel.requestCertificateUpdate(it)
        }

    /**
     * Remove is shown only for non-remote systems in edit mode; log out only for remote systems
     * whose built info has credentials. Both checks read the view model and builder, so the menu
     * must be created after onViewCreated has set them.
     */
    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_edit_system, menu)
            removeAction = menu.findItem(R.id.action_remove)
            logoutAction = menu.findItem(R.id.action_log_out)
            removeAction.isVisible = !systemHasRemoteAccess && systemCreatorViewModel.isInEditMode
            logoutAction.isVisible = systemHasRemoteAccess && systemBuilder.build().hasCredentials()
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // In debug builds under automated monkey testing, taps are swallowed and reported as
            // handled, so no destructive dialog opens.
            if (FeatureVisibilityHelper.isDebugBuild() && ActivityManager.isUserAMonkey()) {
                return true
            }

            when (menuItem.itemId) {
                R.id.action_remove -> showRemoveSystemDialog()
                R.id.action_log_out -> showLogoutSystemDialog()
                else -> return false
            }
            return true
        }
    }

    /**
     * Created on first use from the shared Room database instance.
     */
    private val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance().systemInfoDao()
    }

    /**
     * Reads the view model's builder on each access, so edits from dialogs land in the same
     * builder the view model saves from; it requires systemCreatorViewModel to be initialized.
     */
    private val systemBuilder: SystemInfo.Builder
        get() = systemCreatorViewModel.systemBuilder
}
