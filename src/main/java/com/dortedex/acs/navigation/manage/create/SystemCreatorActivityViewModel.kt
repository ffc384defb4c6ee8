/*
 * Holds the form state for adding or editing a system, exposing each input and label as LiveData
 * or ObservableBoolean for data binding. The init block first sets the title and button text from
 * the creator mode, then copies the given SystemInfo into the inputs, filling in defaults where
 * values are missing. The requiredFieldSet mediator re-checks all four required inputs whenever
 * any one of them changes, and each check also clears errorText. The focus listeners only mirror a
 * view's focus into the matching ObservableBoolean.
 */
package com.dortedex.acs.navigation.manage.create

import android.app.Application
import android.text.SpannableString
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.extensions.addAxisDot

/**
 * system may be null, as in ADD mode with nothing to prefill, in which case the inputs start empty
 * except port.
 */
internal class SystemCreatorActivityViewModel(
    private val system: SystemInfo?,
    val creatorMode: CreatorMode,
    application: Application
) : AndroidViewModel(application) {

    val address = MutableLiveData<String>()
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val port = MutableLiveData<String>()
    val systemName = MutableLiveData<String>()
    val apiVersion = MutableLiveData<String>()
    val serverVersion = MutableLiveData<String>()
    val onlyShowCredentialsInput = MutableLiveData<Boolean>()
    val isInEditMode = MutableLiveData<Boolean>()
    val isRemoteSystem = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
    val mainTitle = MutableLiveData<SpannableString>(addAxisDot(
        application.getString(R.string.default_system_info_message), application.resources))
    val btnText = MutableLiveData<String>()
    val errorText = MutableLiveData<String>()
    /**
     * Starts as false rather than null, so observers see a definite value before any verification
     * runs.
     */
    val verificationInProgress = MutableLiveData<Boolean>().apply { value = false }

    val usernameFieldHasFocus = ObservableBoolean(false)
    val passwordFieldHasFocus = ObservableBoolean(false)
    val addressFieldHasFocus = ObservableBoolean(false)
    val portFieldHasFocus = ObservableBoolean(false)
    val progressOnGoing = ObservableBoolean(false)

    //Focus change listeners
    val usernameFieldFocusListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
        usernameFieldHasFocus.set(hasFocus)
    }

    val passwordFieldFocusListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
        passwordFieldHasFocus.set(hasFocus)
    }

    val addressFieldFocusListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
        addressFieldHasFocus.set(hasFocus)
    }

    val portFieldFocusListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
        portFieldHasFocus.set(hasFocus)
    }

    //Function to check if all required fields are set
    private fun checkIfAllFieldsSet() : Boolean{
        // Every evaluation clears any shown error, so editing any watched field hides the previous
        // error message.
        errorText.postValue("")
        return !(address.value.isNullOrEmpty() ||
                !isValidPortInput() || username.value.isNullOrEmpty() || password.value.isNullOrEmpty())

    }

    //All required fields set
    val requiredFieldSet = MediatorLiveData<Boolean>().apply {
        // Each source re-runs the full check and stores the result; a mediator only reacts to its
        // sources while it is itself observed.
        addSource(username) { checkIfAllFieldsSet().also { this.value = it } }
        addSource(password) { checkIfAllFieldsSet().also { this.value = it } }
        addSource(address) { checkIfAllFieldsSet().also { this.value = it } }
        addSource(port) { checkIfAllFieldsSet().also { this.value = it } }
    }

    init {
        // Runs after all property initializers, so the mediator's sources are already registered
        // before systemInformationUpdate writes the fields.
        when (creatorMode) {
            CreatorMode.EDIT -> {
                title.value = getString(R.string.system_edit_mode)
                btnText.value = getString(R.string.btn_save)
            }
            CreatorMode.ADD -> {
                title.value = getString(R.string.system_add_mode)
                btnText.value = getString(R.string.system_login_button_title)
            }
        }

        systemInformationUpdate(system)
    }

    private fun systemInformationUpdate(system: SystemInfo?) {
        address.value = system?.address
        // A missing system or a port of zero or less shows the prefilled port string from
        // resources instead.
        if (system != null && system.port > 0) {
            port.value = system.port.toString()
        } else {
            port.value = getString(R.string.pre_filled_port)
        }
        username.value = system?.username
        password.value = system?.password
        systemName.value = system?.name

        // Stays null, not false, when there is no system; onlyShowCredentialsInput below is false
        // in that case.
        isRemoteSystem.value = system?.hasRemoteAccess()
        isInEditMode.value = creatorMode == CreatorMode.EDIT
        apiVersion.value = system?.version?.asString
        serverVersion.value = resolveServerVersion(system?.serverDisplayVersion)
        onlyShowCredentialsInput.value = system != null && system.hasRemoteAccess()
    }

    private fun resolveServerVersion(version: String?) : String {
        if (version.isNullOrEmpty()) return getString(R.string.unavailable)

        // Versions longer than 16 characters are split over two lines
        if (version.length > 16) {
            // Splits at half the length; for example, a 17-character version becomes its first 8
            // characters, a line separator, then the remaining 9.
            return "${version.substring(0,version.length/2)}${System.getProperty("line.separator")}${version.substring(version.length/2)}"
        }

        return version
    }

    private fun getString( resId: Int) : String {
        return getApplication<Application>().getString( resId)
    }

    //If port is -1 or not a number then it is not a valid port-input
    private fun isValidPortInput(): Boolean {
        return try {
            // The value "-1", or any text that is not a whole number, including an empty string
            // that makes toLong throw, counts as an invalid port.
            port.value?.toLong() != UNDEFINED_PORT
        }catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Extracts the host from what the user typed as address,
     * dropping any scheme, path and port.
     *
     * @return the host prefixed with https://, or an empty string
     * if there is no address or the address is followed by an empty path segment
     */
    private fun getValidHostIfValid(): String {
        val hostName = address.value?.split("://") ?: return ""
        val host = if (hostName.size > 1) hostName[1] else hostName[0]
        val listOfHostName = host.split("/")
        // For example, "myhost:8443/" splits on "/" into "myhost:8443" and an empty second
        // segment, so it returns "".
        if (listOfHostName.size > 1 && "" == listOfHostName[1]) {
            return ""
        }
        val hostWithoutPort = host.split(":")[0]
        return if (system?.hasRemoteAccess() == true) "https://$hostWithoutPort" else "https://$hostWithoutPort"
    }

    private companion object {
        @Deprecated("Never ever use this")
        private const val UNDEFINED_PORT = -1L
    }
}
