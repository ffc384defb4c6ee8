/*
 * Backs the form used to add, edit or complete discovery of a system. It fills the LiveData fields
 * from the optional SystemInfo and keeps requiredFieldSet current as those fields change. The done
 * button checks address and port, copies the inputs into systemBuilder and passes the built system
 * to VerifySystemViewModel. The private listener then turns the verification result into done
 * events, a certificate dialog or an error text. The init block must run updateUiWithSystemInfo
 * before addRequiredFieldSources, because the latter reads onlyShowCredentialsInput to decide
 * which credential fields to observe.
 */
package com.dortedex.acs.navigation.manage.create

import android.app.Application
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSystemCreator
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.certificate.SystemCertificateValidation
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.extensions.addAxisDot
import com.dortedex.acs.login.VerifySystemViewModel
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.TimeboxDb

class SystemCreatorViewModel(
    val system: SystemInfo?,
    private val verifySystemViewModel: VerifySystemViewModel,
    private val credentialsOnlyPasswordFieldViewModel: CredentialsOnlyPasswordFieldViewModel,
    private val credentialsOnlyUsernameFieldViewModel: CredentialsOnlyUsernameFieldViewModel,
    private val creatorMode: CreatorMode,
    private val certificateListener: CertificateListener<BaseActivity>,
    application: Application
) : AndroidViewModel(application) {
    /**
     * Starting from the existing system carries its other properties into the verify request; the
     * done button overwrites only username, password, address and port.
     */
    val systemBuilder: SystemInfo.Builder = system?.let {
        SystemInfo.Builder().fromSystem(it)
    } ?: SystemInfo.Builder()

    val fullInputUsername = MutableLiveData<String>()
    val fullInputPassword = MutableLiveData<String>()
    val address = MutableLiveData<String>()
    val port = MutableLiveData<String>()
    val systemName = MutableLiveData<String>()
    val apiVersion = MutableLiveData<String>()
    val serverVersion = MutableLiveData<String>()
    val showCertificateIdButton = MutableLiveData(false)

    /**
     * True when the system has remote access or the mode is DISCOVERY; then the separate
     * credentials-only field view models supply username and password instead of fullInputUsername
     * and fullInputPassword.
     */
    val onlyShowCredentialsInput = MutableLiveData<Boolean>()

    val isInEditMode: Boolean = creatorMode == CreatorMode.EDIT
    val showCertificateChangedDialog = SingleLiveEvent<SystemCertificateValidation>()
    val showCertificateInfoDialog = SingleLiveEvent<SystemInfo>()
    val requestCertificateUpdate = SingleLiveEvent<SystemInfo>()
    val onDoneEditing = SingleLiveEvent<Void>()
    val onDoneAdding = SingleLiveEvent<SystemInfo>()

    /**
     * Null in EDIT mode, so no title is produced when editing.
     */
    val mainTitle: String? =
        when (creatorMode) {
            CreatorMode.ADD -> addAxisDot(application.getString(R.string.system_default_info_message),
                    application.resources).toString()
            CreatorMode.DISCOVERY -> addAxisDot(application.getString(R.string.system_login_credentials),
                    application.resources).toString()
            CreatorMode.EDIT -> null
        }
    val btnText = getString(if (isInEditMode) R.string.button_save else R.string.system_login_button_title)
    val errorText = MutableLiveData<String>()
    val usernameFieldHasFocus = MutableLiveData(false)
    val passwordFieldHasFocus = MutableLiveData(false)
    val addressFieldHasFocus = MutableLiveData(false)
    val portFieldHasFocus = MutableLiveData(false)
    val progressOngoing = MutableLiveData(false)

    // Listeners
    val usernameFieldFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        usernameFieldHasFocus.value = hasFocus
    }
    val passwordFieldFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        passwordFieldHasFocus.value = hasFocus
    }
    val addressFieldFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        addressFieldHasFocus.value = hasFocus
    }
    val portFieldFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        portFieldHasFocus.value = hasFocus
    }

    /**
     * Recomputed by checkIfAllFieldsSet whenever any observed source emits.
     */
    val requiredFieldSet = MediatorLiveData<Boolean>()

    /**
     * Holds the certificate the server sent on a CERTIFICATE_MISMATCH failure, for the
     * certificate-changed dialog flow.
     */
    var receivedCertificate: SystemCertificate? = null
    /**
     * Declared above init so this initializer runs first; below init it would overwrite the value
     * set by updateUiWithSystemInfo.
     */
    private var isRemote = false

    init {
        updateUiWithSystemInfo(system)
        addRequiredFieldSources()
    }

    private fun startShowingProgress() {
        progressOngoing.value = true
    }

    private fun stopShowingProgress() {
        progressOngoing.value = false
    }

    /**
     * If the service is not an InputMethodManager the safe cast yields null and the click does
     * nothing.
     */
    val hideKeyboardListener = View.OnClickListener { view ->
        (getApplication<Application>().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
            inputMethodManager ->
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private val verifySystemListener = object : VerifySystemViewModel.VerifySystemListener {
        override fun onVerifySuccess(systemInfo: SystemInfo?) {
            // A null result ends here without emitting any done event.
            val systemToProceedWith = systemInfo ?: return

            // When a current certificate exists and a new local system is being added, its
            // fingerprint is stored in a copy of the system, and requestCertificateUpdate is
            // emitted. Remote or edited systems proceed unchanged, as do all systems when no
            // certificate exists.
            val systemToAdd: SystemInfo = BaseActivity.systemCertificate?.let { currentCertificate ->
                // Accept the first received certificate when adding a new local system
                if (!isRemote && !isInEditMode) {
                    AxisLog.d("Accepting first cert when adding ${systemToProceedWith.name}")
                    val newSystemBuilder = SystemInfo.Builder()
                            .fromSystem(systemToProceedWith)

                    newSystemBuilder.fingerprint(currentCertificate.fingerprint).build().also { system ->
                        requestCertificateUpdate.value = system
                    }
                } else {
                    systemToProceedWith
                }
            } ?: systemToProceedWith

            AnalyticsSystemCreator.logSystemVerificationSuccess(creatorMode)
            TimeboxDb.deleteAll()

            // Edit mode only signals completion; add mode posts the verified system, which may
            // include the accepted fingerprint.
            if (isInEditMode) {
                AxisLog.i("Done editing system: ${systemToAdd.name}. isRemote: $isRemote")
                onDoneEditing.call()
            } else {
                AxisLog.i("Successfully logged into ${systemToAdd.name}. isRemote: $isRemote")
                onDoneAdding.postValue(systemToAdd)
            }
        }

        override fun onVerifyFailed(failedSystemInfo: SystemInfo?, error: ErrorData?) {

            stopShowingProgress()
            // A null error or a null system both become UNKNOWN, so the mismatch branch below is
            // reached only with a non-null failedSystemInfo, which is why the !! on it cannot
            // throw.
            val errorData = if ((error == null) || (failedSystemInfo == null)) {
                ErrorData(ErrorData.ErrorType.UNKNOWN)
            } else {
                error
            }

            AnalyticsSystemCreator.logSystemVerificationError(creatorMode, errorData)

            if (errorData.type == ErrorData.ErrorType.CERTIFICATE_MISMATCH) {
                // The mismatch payload is expected to be the server's certificate; any other
                // payload falls to the generic unknown error.
                val receivedCertificate = errorData.payload as? SystemCertificate
                if (receivedCertificate != null) {
                    this@SystemCreatorViewModel.receivedCertificate = receivedCertificate
                    showCertificateChangedDialog.postValue(
                        SystemCertificateValidation(
                            failedSystemInfo!!,
                            this@SystemCreatorViewModel.receivedCertificate!!
                        )
                    )
                } else {
                    val message = "Invalid or malformed certificate received from the server"
                    DataAnalyticsManager.getInstance()
                        .logNonFatalError(java.lang.Exception(message))
                    errorText.value = getString(R.string.error_unknown)
                }
            } else {
                // All other error types show their own UI message.
                errorText.value = errorData.getUiMessage(getApplication<Application>())
            }
        }
    }

    /**
     * In add mode no system was passed in, so the click has no effect.
     */
    val certificateIdButtonClickListener = View.OnClickListener {
        system?.let {
            showCertificateInfoDialog.postValue(it)
        }
    }

    val doneButtonListener = View.OnClickListener {
        // Cleared first so a stale message never stays beside a new validation result.
        errorText.value = ""
        val newAddress = address.value ?: return@OnClickListener
        // An empty result means the host failed validation for the current local or remote
        // setting.
        val verifiedAddress = HostNameValidator.getHostIfValid(newAddress, isRemote)
        if (verifiedAddress.isEmpty()) {
            errorText.value = getApplication<Application>().getString(R.string.error_invalid_address)
            return@OnClickListener
        }

        // A null port ends the click silently without an error text.
        val newPort = port.value?.toLong() ?: return@OnClickListener
        if (SystemInfo.isValidPort(newPort).not()) {
            errorText.value = getApplication<Application>().getString(R.string.error_invalid_port)
            return@OnClickListener
        }

        // The credential source follows onlyShowCredentialsInput, the same choice used when wiring
        // requiredFieldSet.
        val newUsername = (if (onlyShowCredentials) credentialsOnlyUsername.value else fullInputUsername.value)
                ?: return@OnClickListener
        val newPassword = (if (onlyShowCredentials) credentialsOnlyPassword.value else fullInputPassword.value)
                ?: return@OnClickListener

        systemBuilder.apply {
            username(newUsername)
            password(newPassword)
            address(verifiedAddress)
            port(newPort)
        }

        verifySystem()
    }

    /**
     * Progress is turned on only after the async request starts without throwing; an
     * IllegalArgumentException from building or starting is reported as an invalid address.
     */
    fun verifySystem() {
        try {
            verifySystemViewModel.startVerifyRequestsAsync(systemBuilder.build(),
                verifySystemListener, certificateListener)
            startShowingProgress()
        } catch (e: IllegalArgumentException) {
            AxisLog.w("Unable to create AcsApi. Error: ${e.message}")
            errorText.value = getApplication<Application>().getString(R.string.error_invalid_address)
        }
    }

    private val onlyShowCredentials: Boolean
        get() = onlyShowCredentialsInput.value ?: false

    private val credentialsOnlyPassword get() = credentialsOnlyPasswordFieldViewModel.passwordFieldText

    private val credentialsOnlyUsername get() = credentialsOnlyUsernameFieldViewModel.inputFieldText

    /**
     * Sources are chosen once, at construction time, from onlyShowCredentials; later changes to
     * onlyShowCredentialsInput do not rewire them.
     */
    private fun addRequiredFieldSources() {
        with(requiredFieldSet) {
            addSource(address) {
                value = checkIfAllFieldsSet()
            }

            addSource(port) {
                value = checkIfAllFieldsSet()
            }

            if (onlyShowCredentials) {
                addSource(credentialsOnlyUsername) {
                    value = checkIfAllFieldsSet()
                }

                addSource(credentialsOnlyPassword) {
                    value = checkIfAllFieldsSet()
                }
            } else {
                addSource(fullInputPassword) {
                    value = checkIfAllFieldsSet()
                }

                addSource(fullInputUsername) {
                    value = checkIfAllFieldsSet()
                }
            }
        }
    }

    /**
     * Traces: "8080" gives true, "-1" gives false, "" throws NumberFormatException and gives
     * false, and a null port gives true because null differs from UNDEFINED_PORT.
     */
    private fun isValidPortInput(): Boolean {
        return try {
            port.value?.toLong() != UNDEFINED_PORT
        } catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Also clears errorText, so editing any observed field removes the current error message.
     */
    private fun checkIfAllFieldsSet(): Boolean {
        errorText.value = ""

        if (address.value.isNullOrEmpty() || !isValidPortInput()) {
            return false
        }

        // In credentials-only mode the result depends on the credentials-only fields: username "a"
        // with password "" gives false, with password "p" true. In full-input mode it depends on
        // fullInputUsername and fullInputPassword.
        if (onlyShowCredentials) {
            if (credentialsOnlyUsername.value.isNullOrEmpty()) return false
        } else {
            if (fullInputUsername.value.isNullOrEmpty()) return false
        }

        if (onlyShowCredentials) {
            if (!credentialsOnlyPassword.value.isNullOrEmpty()) return true
        }

        if (onlyShowCredentials) {
            return false
        }

        return !fullInputPassword.value.isNullOrEmpty()
    }

    private fun updateUiWithSystemInfo(systemParam: SystemInfo?) {
        // Must be set first because the onlyShowCredentials checks below and
        // addRequiredFieldSources read it.
        onlyShowCredentialsInput.value =
            (systemParam?.hasRemoteAccess() == true) ||
                creatorMode == CreatorMode.DISCOVERY

        address.value = systemParam?.address
        // A missing system or a port of zero or less falls back to SystemInfo.DEFAULT_PORT, so a
        // new system starts with the default port.
        if ((systemParam != null) && (systemParam.port > 0)) {
            port.value = systemParam.port.toString()
        } else {
            port.value = SystemInfo.DEFAULT_PORT.toString()
        }
        // In credentials-only mode the full username and password fields stay null, so the
        // system's stored credentials are not shown.
        if (!onlyShowCredentials) {
            fullInputUsername.value = systemParam?.username
            fullInputPassword.value = systemParam?.password
        }
        systemName.value = systemParam?.name
        isRemote = systemParam?.hasRemoteAccess() == true

        apiVersion.value = systemParam?.apiVersion?.asString
        serverVersion.value = resolveServerVersion(systemParam?.serverDisplayVersion)

        // The button appears only for a fingerprint of SHA256_LENGTH in EDIT mode on a non-remote
        // system; otherwise it keeps its initial false.
        systemParam?.apply {
            // Check if fingerprint hash has valid length before showing certificate button
            if (fingerprint.length == CertificateValidator.SHA256_LENGTH) {
                showCertificateIdButton.value =
                    creatorMode == CreatorMode.EDIT && this@SystemCreatorViewModel.isRemote.not()
            }
        }
    }

    /**
     * Null and empty both give the unavailable text. Strings longer than 16 characters are split
     * at length / 2 with a line separator: 20 characters become 10 plus 10, and 17 become 8 plus
     * 9.
     */
    private fun resolveServerVersion(serverDisplayVersion: String?): String {
        serverDisplayVersion?.let {
            if (it.isEmpty()) {
                return getString(R.string.server_version_unavailable)
            }

            if (it.length > 16) {
                val firstHalf = it.substring(0, (it.length / 2))
                return "${firstHalf}${System.getProperty("line.separator")}" +
                        it.substring((it.length / 2))
            }

            return serverDisplayVersion
        }
        return getString(R.string.server_version_unavailable)
    }

    private fun getString(resId: Int): String =
            getApplication<Application>().getString(resId)

    private companion object {
        // A port input of "-1" parses to this value and makes isValidPortInput return false.
        @Deprecated("Determines port default value in input field only for backwards compatibility")
        const val UNDEFINED_PORT = -1L
    }
}
