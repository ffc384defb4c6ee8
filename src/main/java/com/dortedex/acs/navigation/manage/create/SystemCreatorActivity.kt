/*
 * Lets the user enter an address, port and credentials for a system, either adding a new one or
 * editing one loaded from the database, and has them checked by VerifySystemViewModel before use.
 * The Done button validates host and port locally, fills the SystemInfo.Builder held by the verify
 * view model, starts asynchronous verification and locks the form. The VerifySystemListener
 * callbacks then either move on after success or unlock the form and show an error or a
 * certificate-acceptance dialog. Dialog, progress and error state live in flags that are saved
 * across recreation and reapplied in onResume. Menu actions remove a stored system with its
 * related data, or log out of a remote one.
 */
package com.dortedex.acs.navigation.manage.create

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.MainActivity
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSystemCreator
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.CameraDatabaseHelper
import com.dortedex.acs.database.SystemDatabaseReader
import com.dortedex.acs.database.SystemDatabaseWriter
import com.dortedex.acs.database.SystemSsidDatabaseHelper
import com.dortedex.acs.databinding.ActivitySystemCreatorBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.helpers.DialogBuilder
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.login.VerifySystemViewModel
import com.dortedex.acs.notifications.local.LocalNotificationBroadcastReceiver
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.TimeboxDb
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment

class SystemCreatorActivity : BaseActivity(), VerifySystemViewModel.VerifySystemListener {

    private lateinit var accountPrefsHelper: AccountPrefsHelper

    private lateinit var progressWheel: ProgressBar
    private lateinit var errorView: TextView
    private lateinit var doneButton: Button

    private lateinit var addressEditText: EditText
    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var portEditText: EditText
    private lateinit var usernameRemoteEditText: EditText
    private lateinit var passwordRemoteEditText: EditText

    private lateinit var systemDatabaseReader: SystemDatabaseReader
    private lateinit var systemDatabaseWriter: SystemDatabaseWriter

    private lateinit var viewModel: SystemCreatorActivityViewModel
    private lateinit var verifySystemViewModel: VerifySystemViewModel

    /**
     * Saved in instance state and checked in onResume, which builds a fresh remove dialog after a
     * pause; only removeSystemListener clears it.
     */
    private var isShowingRemoveDialog = false
    private var isShowingCertificateDialog = false
    private var isLoadingShowing = false
    /**
     * -1 means no stored system, as in add mode or when the edit extra is missing;
     * showRemoveSystemDialog and removeSystemListener look the system up by this id.
     */
    private var systemId: Long = -1
    private var errorText: String? = null
    /**
     * Counts WRONG_PORT_COMMUNICATION failures and is reported to analytics on exit and on
     * success; it is not put in the saved bundle, so it restarts at zero when the activity is
     * recreated.
     */
    private var wrongPortCounter = 0
    /**
     * Taken from the edited system; it decides whether Remove or Log out is offered and which
     * scheme getHostIfValid prefixes before checking the host.
     */
    private var systemHasRemoteAccess = false

    /**
     * Seeded from the stored fingerprint in edit mode and replaced by the certificate carried in a
     * CERTIFICATE_MISMATCH failure; its fingerprint goes into the builder when the user accepts
     * it.
     */
    private var receivedCertificate: SystemCertificate? = null

    private var removeSystemDialog: AlertDialog? = null
    private var removeAction: MenuItem? = null
    private var logOutAction: MenuItem? = null
    private var certificateDialog: AlertDialog? = null

    /**
     * Reads through to the verify view model's builder, so values set here and by fromSystem are
     * exactly what startSystemVerification builds and sends.
     */
    private val systemBuilder: SystemInfo.Builder
        get() = verifySystemViewModel.builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivitySystemCreatorBinding>(this, R.layout.activity_system_creator)

        accountPrefsHelper = AccountPrefsHelper.getInstance()
        systemDatabaseReader = SystemDatabaseReader(contentResolver)
        systemDatabaseWriter = SystemDatabaseWriter(contentResolver)

        verifySystemViewModel = createViewModel { VerifySystemViewModel() }

        topToolbar = findViewById(R.id.topToolbar)
        topToolbar.setNavigationIcon(R.drawable.ic_close)

        errorView = findViewById(R.id.error_text)
        doneButton = findViewById(R.id.btn_done)
        addressEditText = findViewById(R.id.edit_address)
        portEditText = findViewById(R.id.edit_port)
        usernameEditText = findViewById(R.id.edit_username)
        passwordEditText = findViewById(R.id.edit_pass)
        usernameRemoteEditText = findViewById(R.id.system_username_edit_text)
        passwordRemoteEditText = findViewById(R.id.system_password_edit_text)
        progressWheel = findViewById(R.id.login_progress_wheel)

        doneButton.setOnClickListener {
            // An empty result from getHostIfValid means the address was rejected, so nothing is
            // built or verified.
            val address = getHostIfValid(addressEditText.text.toString())
            if (address.isEmpty()) {
                errorText = resources.getString(R.string.error_invalid_address)
                errorView.text = errorText
                return@setOnClickListener
            }

            // toLongOrNull yields null for empty or non-numeric text, and the 1 to 65535 check
            // rejects values such as 0 or 70000.
            val port = portEditText.text.toString().toLongOrNull()
            if (port == null || port < 1 || port > 65535) {
                errorText = resources.getString(R.string.error_invalid_port)
                errorView.text = errorText
                return@setOnClickListener
            }

            // The builder must be filled before verification starts, because
            // startSystemVerification calls build() on it.
            systemBuilder
                .username(usernameEditText.text.toString())
                .password(passwordEditText.text.toString())
                .address(address)
                .port(port)

            // An IllegalArgumentException while starting verification is shown as an invalid
            // address, and the return skips startShowingProgress so the form stays editable.
            try {
                startSystemVerification()
            } catch (e: IllegalArgumentException) {
                AxisLog.w("Unable to create AcsApi. Error: ${e.message}")
                errorText = resources.getString(R.string.error_invalid_address)
                errorView.text = errorText
                return@setOnClickListener
            }

            // The form is locked only once verification has actually started.
            startShowingProgress()
        }

        // A missing extra, or one that is not a CreatorMode, logs a non-fatal error and closes the
        // screen before the view model and binding are set up.
        val mode = intent.getSerializableExtra("systemCreatorMode") as? CreatorMode

        if (mode == null) {
            AxisLog.w("Couldn't get SystemCreatorMode from intent extras, finishing activity")
            DataAnalyticsManager.getInstance().logNonFatalError(
                Exception(
                    "SystemCreatorMode not" +
                            " specified when starting SystemCreatorActivity"
                )
            )
            finish()
            return
        }

        var system: SystemInfo? = null
        if (mode == CreatorMode.ADD) {
            AxisLog.i("Show add manually view")
            systemId = -1
        } else if (mode == CreatorMode.EDIT) {
            // If the id extra is absent, system stays null and the builder is not filled from the
            // database.
            systemId = intent.getLongExtra("systemDatabaseId", -1)
            if (systemId != -1.toLong()) {
                system = systemDatabaseReader.get(systemId)
                systemBuilder.fromSystem(system)
                // Any certificate saved before recreation is applied later in
                // onRestoreInstanceState, which overwrites this value.
                if (receivedCertificate == null) {
                    receivedCertificate = SystemCertificate(system.fingerprint)
                }
                systemHasRemoteAccess = system.hasRemoteAccess()

                AxisLog.i("Show system info for system ${system.name}. Is Remote: $systemHasRemoteAccess")
            }
        }

        // ViewModelProvider keeps the existing instance across configuration changes, so the
        // factory, with its loaded system and mode, only runs when none exists yet.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SystemCreatorActivityViewModel(system, mode, application) as T
            })
            .get(SystemCreatorActivityViewModel::class.java)

        binding.systemCreatorViewModel = viewModel
        binding.lifecycleOwner = this

        setSupportActionBar(topToolbar)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
        topToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Tapping the background or the toolbar hides the soft keyboard through
        // hideKeyboardListener.
        findViewById<View>(R.id.creator_view).setOnClickListener(hideKeyboardListener)
        topToolbar.setOnClickListener(hideKeyboardListener)
    }

    /**
     * Remove is shown only when editing a system without remote access, and Log out only for a
     * remote system whose built info has credentials. During loading both are disabled; later
     * progress changes toggle them through the stored item references.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_system, topToolbar.menu)
        removeAction = menu.findItem(R.id.action_remove)
        logOutAction = menu.findItem(R.id.action_log_out)

        if (isLoadingShowing) {
            removeAction!!.isEnabled = false
            logOutAction!!.isEnabled = false
        }

        val createMode = viewModel.creatorMode
        removeAction!!.isVisible = !systemHasRemoteAccess && createMode == CreatorMode.EDIT
        logOutAction!!.isVisible = systemHasRemoteAccess && systemBuilder.build().hasCredentials()

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the flags, the error text and the certificate's fingerprint and PEM data go into the
     * bundle; the counter is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_REMOVE_DIALOG_SHOWING, isShowingRemoveDialog)
        outState.putBoolean(IS_CERTIFICATE_DIALOG_SHOWING, isShowingCertificateDialog)
        outState.putBoolean(IS_LOADING_SHOWING, isLoadingShowing)
        outState.putString(ERROR_MESSAGE, errorText)
        outState.putString(CURRENT_FINGERPRINT, receivedCertificate?.fingerprint)
        outState.putString(CURRENT_PEM_DATA, receivedCertificate?.pemData)
    }

    /**
     * A certificate is rebuilt only when a fingerprint was saved; pemData may be null. The
     * restored isLoadingShowing and isShowingRemoveDialog are acted on in onResume.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isShowingRemoveDialog = savedInstanceState.getBoolean(IS_REMOVE_DIALOG_SHOWING)
        isShowingCertificateDialog = savedInstanceState.getBoolean(IS_CERTIFICATE_DIALOG_SHOWING)
        isLoadingShowing = savedInstanceState.getBoolean(IS_LOADING_SHOWING)
        errorText = savedInstanceState.getString(ERROR_MESSAGE)
        errorView.text = errorText

        val fingerprint = savedInstanceState.getString(CURRENT_FINGERPRINT)
        val pemData = savedInstanceState.getString(CURRENT_PEM_DATA)
        receivedCertificate = if (fingerprint != null) SystemCertificate(fingerprint, pemData) else null
    }

    /**
     * Also reached after a successful edit, so an exit event is logged on that path as well.
     */
    override fun onBackPressed() {
        AnalyticsSystemCreator.logExitSystemCreator(viewModel.creatorMode, wrongPortCounter)
        finish()
    }

    /**
     * The remove flag stays set so onResume shows a new remove dialog, while the certificate flag
     * is cleared, so the certificate dialog is not shown again until another mismatch arrives.
     */
    override fun onPause() {
        super.onPause()
        if (isShowingRemoveDialog) {
            removeSystemDialog?.dismiss()
        }
        if (isShowingCertificateDialog) {
            certificateDialog?.dismiss()
            isShowingCertificateDialog = false
        }
    }

    /**
     * Reapplies the progress lock after recreation, because isLoadingShowing was restored but the
     * views start unlocked.
     */
    override fun onResume() {
        super.onResume()
        if (isShowingRemoveDialog) {
            removeSystemDialog = showRemoveSystemDialog()
        }
        if (isLoadingShowing) {
            startShowingProgress()
        }
    }

    /**
     * Every exit goes through here, so the verification started by this screen is cancelled
     * through VerifySystemViewModel.cancel before closing.
     */
    override fun finish() {
        cancelSystemVerification()
        super.finish()
    }

    /**
     * A null system is ignored and nothing else happens.
     */
    override fun onVerifySuccess(system: SystemInfo?) {
        if (system == null) {
            return
        }
        verificationSuccessful(system)
    }

    override fun onVerifyFailed(system: SystemInfo?, error: ErrorData?) {
        stopShowingProgress()

        // A missing error or a missing system both collapse to an UNKNOWN error, so the checks
        // below always have a type to inspect.
        val err = if (error == null || system == null) {
            ErrorData(ErrorData.ErrorType.UNKNOWN)
        } else {
            error
        }

        AnalyticsSystemCreator.logSystemVerificationError(viewModel.creatorMode, err)

        if (err.type == ErrorData.ErrorType.WRONG_PORT_COMMUNICATION) {
            wrongPortCounter++
        }

        // A mismatch must carry a SystemCertificate payload; otherwise a generic error is shown
        // and no certificate dialog opens.
        if (err.type == ErrorData.ErrorType.CERTIFICATE_MISMATCH) {
            val certificate = err.payload as? SystemCertificate
            if (certificate != null) {
                receivedCertificate = certificate
            } else {
                DataAnalyticsManager.getInstance().logNonFatalError(Exception("Invalid or malformed certificate received from the server"))
                errorText = getString(R.string.error_acs_unknown)
                errorView.text = errorText
                return
            }

            // The dialog opens only when none is already showing; accepting it runs
            // certificateChangeListener, which uses the certificate stored just above.
            if (!isShowingCertificateDialog) {
                certificateDialog = showCertificateDialog(certificateChangeListener, system!!.name, system.address)
            }
        } else {
            // Every other error type is turned into a user-facing message by
            // ErrorData.getUiMessage.
            errorText = err.getUiMessage(applicationContext)
            errorView.text = errorText
        }
    }

    fun onClickRemove(item: MenuItem) {
        // In debug builds the action does nothing while the UI is being driven by the monkey test
        // tool.
        if (FeatureVisibilityHelper.isDebugBuild && ActivityManager.isUserAMonkey()) {
            return
        }

        removeSystemDialog = showRemoveSystemDialog()
    }

    fun onClickLogOut(item: MenuItem) {
        if (FeatureVisibilityHelper.isDebugBuild && ActivityManager.isUserAMonkey()) {
            return
        }

        // Confirming deletes the stored user info for the system's database id, logs the event and
        // closes; the negative button has no listener.
        TwoButtonsDialogSupportFragment.showDialog(null, resources.getString(R.string.log_out_message),
            resources.getString(R.string.app_yes), resources.getString(R.string.app_no), "LOG_OUT_DIALOG_FRAGMENT_TAG",
            supportFragmentManager, true, true,
            DialogInterface.OnClickListener { _, _ ->
                val info = systemBuilder.build()
                accountPrefsHelper.deleteUserInfo(info.databaseId)
                AnalyticsSystemCreator.logLogOutFromSystem()
                finish()
            }, null)
    }

    /** Returns the host part of [systemAddress], or an empty string if it is not a valid host. */
    private fun getHostIfValid(systemAddress: String): String {
        val trimmedAddress = systemAddress.trim { it <= ' ' }

        if (trimmedAddress.contains(" ")) {
            return "" // Does not allow spaces in URL
        }

        val addressWithoutProtocol = trimmedAddress.split("://")
        val addressToCheck = when {
            addressWithoutProtocol.size > 1 -> {
                addressWithoutProtocol[1]
            }
            else -> {
                addressWithoutProtocol[0]
            }
        }

        // Any "/" left after the scheme splits into more than one part and rejects the address,
        // for example "host/path" and also "host/", which splits into "host" and an empty part.
        val addressWithoutPath = addressToCheck.split("/")
        val adjustedAddressToCheck = when {
            addressWithoutPath.size == 1 -> {
                if (addressToCheck.endsWith("/")) {
                    addressWithoutPath[0]
                } else {
                    addressToCheck
                }
            }
            addressWithoutPath.size > 1 -> {
                return ""
            }
            else -> {
                addressToCheck
            }
        }

        // Everything after the first ":" is dropped; the port is taken only from the port field.
        val addressWithoutPort = adjustedAddressToCheck.split(":")
        val hostToCheck = addressWithoutPort[0]

        val urlToCheck = when {
            systemHasRemoteAccess -> "http://$hostToCheck"
            else -> "https://$hostToCheck"
        }

        // URLUtil checks only the scheme prefix here; an empty host is returned as an empty
        // string, which the caller treats as rejection.
        return when {
            URLUtil.isHttpUrl(urlToCheck) || URLUtil.isHttpsUrl(urlToCheck) -> {
                hostToCheck
            }
            else -> {
                ""
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The negative button just closes the dialog. Any other button copies the fingerprint of
     * receivedCertificate, set in onVerifyFailed before the dialog is shown, into the builder and
     * verifies again with the form locked.
     */
    val certificateChangeListener = DialogInterface.OnClickListener { _, which ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            AxisLog.i("User did not accept the new certificate.")
            isShowingCertificateDialog = false
            return@OnClickListener
        }
        AxisLog.i("User accepted a new certificate from server.")

        systemBuilder.fingerprint(receivedCertificate!!.fingerprint)
        startSystemVerification()
        startShowingProgress()
        isShowingCertificateDialog = false
    }

    /**
     * The system is reloaded by systemId, and on confirmation every piece of stored data keyed by
     * its database id is deleted before closing. Either button clears the flag so onResume does
     * not show the dialog again.
     */
    private val removeSystemListener = DialogInterface.OnClickListener { _, button ->
        if (button == DialogInterface.BUTTON_POSITIVE) {
            val system = systemDatabaseReader.get(systemId)
            if (system != null) {
                systemDatabaseWriter.deleteAsync(system)
                CameraDatabaseHelper.deleteAll(system.databaseId, contentResolver)
                accountPrefsHelper.deleteUserInfo(system.databaseId)
                requestLocalNotificationServiceShutdown(system)
                SettingsPrefsHelper.deleteLocalSystemPref(system.databaseId)
                SystemSsidDatabaseHelper.deleteSsid(contentResolver, system.databaseId)
                AnalyticsSystemCreator.logDeleteSystem()
                finish()
            }
        }
        isShowingRemoveDialog = false
    }

    /**
     * The flag is set before showing so that a pause and resume cycle rebuilds the dialog; an
     * unknown id gives an empty name in the message.
     */
    private fun showRemoveSystemDialog(): AlertDialog {
        isShowingRemoveDialog = true
        val system = systemDatabaseReader.get(systemId)
        val systemName = system?.name ?: ""

        val message = resources.getString(R.string.remove_system_message, systemName)
        val dialog = AlertDialog.Builder(this).setTitle(R.string.remove_system_title)
            .setMessage(message).setPositiveButton(R.string.app_yes, removeSystemListener)
            .setNegativeButton(R.string.app_no, removeSystemListener).create()
        // Outside taps do not cancel the dialog, so it normally ends through removeSystemListener,
        // which resets the flag.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * The menu items may still be null if the menu has not been created; onCreateOptionsMenu then
     * disables them itself because isLoadingShowing is already set.
     */
    private fun startShowingProgress() {
        isLoadingShowing = true
        progressWheel.visibility = View.VISIBLE
        addressEditText.isEnabled = false
        addressEditText.isFocusable = false
        passwordEditText.isEnabled = false
        passwordEditText.isFocusable = false
        portEditText.isEnabled = false
        portEditText.isFocusable = false
        usernameEditText.isEnabled = false
        usernameEditText.isFocusable = false
        usernameRemoteEditText.isEnabled = false
        usernameRemoteEditText.isFocusable = false
        passwordRemoteEditText.isEnabled = false
        passwordRemoteEditText.isFocusable = false
        removeAction?.isEnabled = false
        logOutAction?.isEnabled = false
        viewModel.progressOnGoing.set(true)
    }

    /**
     * Re-enabling uses isFocusableInTouchMode, which also makes each field focusable again after
     * startShowingProgress turned focus off.
     */
    private fun stopShowingProgress() {
        isLoadingShowing = false
        progressWheel.visibility = View.GONE
        addressEditText.isEnabled = true
        addressEditText.isFocusableInTouchMode = true
        passwordEditText.isEnabled = true
        passwordEditText.isFocusableInTouchMode = true
        portEditText.isEnabled = true
        portEditText.isFocusableInTouchMode = true
        usernameEditText.isEnabled = true
        usernameEditText.isFocusableInTouchMode = true
        usernameRemoteEditText.isEnabled = true
        usernameRemoteEditText.isFocusableInTouchMode = true
        passwordRemoteEditText.isEnabled = true
        passwordRemoteEditText.isFocusableInTouchMode = true
        removeAction?.isEnabled = true
        logOutAction?.isEnabled = true
        viewModel.progressOnGoing.set(false)
    }

    /**
     * Builds a snapshot from the current builder state; results arrive through onVerifySuccess and
     * onVerifyFailed on this activity.
     */
    private fun startSystemVerification() {
        verifySystemViewModel.startVerifyRequestsAsync(systemBuilder.build(), contentResolver, this)
    }

    private fun cancelSystemVerification() = verifySystemViewModel.cancel()

    /**
     * After success TimeboxDb is cleared. In add mode the system becomes the current one,
     * MainActivity is started and the form is unlocked while this screen stays open; in edit mode
     * the screen closes through onBackPressed.
     */
    private fun verificationSuccessful(system: SystemInfo) {
        saveFingerprintToDatabaseIfChanged(system)
        AnalyticsSystemCreator.logSystemVerificationSuccess(viewModel.creatorMode, wrongPortCounter)

        TimeboxDb.deleteAll()

        if (viewModel.creatorMode != CreatorMode.EDIT) {
            SharedPrefsHelper.getInstance().currentSystem = system.databaseId
            AxisLog.i("Successfully logged into Local system: " + system.name)
            startActivity(MainActivity.getStartIntent(this))
            stopShowingProgress()
        } else {
            onBackPressed()
        }
    }

    /**
     * Tells LocalNotificationBroadcastReceiver, via the "stop_system_connection" action and the
     * system's database id, to stop its connection for the removed system.
     */
    private fun requestLocalNotificationServiceShutdown(system: SystemInfo) {
        Intent(this, LocalNotificationBroadcastReceiver::class.java).let { intent ->
            intent.action = "stop_system_connection"
            intent.putExtra("system_identifier", system.databaseId)
            sendBroadcast(intent)
        }
    }

    /**
     * The flag is set only after show, and onVerifyFailed relies on it to avoid opening a second
     * certificate dialog.
     */
    private fun showCertificateDialog(certificateChangeListener: DialogInterface.OnClickListener,
                                      systemName: String?,
                                      systemAddress: String?): AlertDialog {
        val dialog = DialogBuilder(this)
            .createCertificateDialog(certificateChangeListener, systemName, systemAddress)
        certificateDialog = certificateDialog
        dialog.show()
        isShowingCertificateDialog = true
        return dialog
    }

    private val hideKeyboardListener = View.OnClickListener { v -> hideKeyboard(v) }

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    companion object {
        private const val IS_REMOVE_DIALOG_SHOWING = "remove_dialog_is_showing"
        private const val IS_CERTIFICATE_DIALOG_SHOWING = "certificate_dialog_is_showing"
        private const val ERROR_MESSAGE = "error_message"
        private const val IS_LOADING_SHOWING = "loading_is_showing"
        private const val CURRENT_FINGERPRINT = "fingerprint"
        private const val CURRENT_PEM_DATA = "pemData"
    }
}
