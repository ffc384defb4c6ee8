/*
 * Backs a login form for one stored system: it holds the username, error text, progress flag and
 * title, and turns the entered credentials into a verification request. requestSystemLogin copies
 * the system with the typed username and password, verifies that copy on the IO dispatcher through
 * a repository built for each call, and publishes a SystemLoginEntity on success or an error
 * message on failure. The user icon is recomputed whenever focus or the username text changes.
 * Observers should watch requestSystemLogin, errorFieldText and verificationInProgress, which are
 * all set with postValue.
 */
package com.dortedex.acs.navigation.manage.login

import android.app.Application
import android.content.ContentResolver
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.database.SystemInfoDatabase
import com.dortedex.acs.extensions.addAxisDot
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.ui.PasswordFieldViewModel
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemLoginViewModel(
    application: Application,
    private val system: SystemInfo,
    private val certificateListener: CertificateListener<BaseActivity>,
    private val contentResolver: ContentResolver?
) : PasswordFieldViewModel(application) {

    /**
     * Starts with the system's stored username, so the field comes prefilled.
     */
    val usernameFieldText = MutableLiveData<String>(system.username)
    val errorFieldText = MutableLiveData<String>("")
    val verificationInProgress = MutableLiveData<Boolean>(false)
    private val _requestSystemLogin = MutableLiveData<SystemLoginEntity>()
    /**
     * The lambda reads usernameFieldHasFocus only when focus changes, after construction, so
     * referring to a property declared further down works.
     */
    val usernameFieldFocusListener = View.OnFocusChangeListener { view, hasFocus ->
        usernameFieldHasFocus.postValue(hasFocus)
    }
    val systemLoginTitle = MutableLiveData<SpannableString>(
        addAxisDot(
            text = getApplication<Application>().resources.getString(R.string.system_login_credentials),
            resources = getApplication<Application>().resources
        )
    )
    val usernameFieldHasFocus = MutableLiveData<Boolean>(false)
    /**
     * Must stay below usernameFieldHasFocus and usernameFieldText, because property initializers
     * run in order and adding a source that is not yet set would fail. A change to either source
     * recomputes the icon.
     */
    val userIconDrawable = MediatorLiveData<Drawable?>().apply {
        addSource(usernameFieldHasFocus) { value = determineUserIconState() }
        addSource(usernameFieldText) { value = determineUserIconState() }
    }

    val requestSystemLogin : LiveData<SystemLoginEntity> =  _requestSystemLogin

    fun requestSystemLogin() {
        verificationInProgress.postValue(true)
        // Credentials are read before launching, so the coroutine uses the values present when the
        // request is made; a null field becomes an empty string.
        val username = usernameFieldText.value ?: ""
        val password = passwordFieldText.value ?: ""
        viewModelScope.launch(Dispatchers.IO) {
            try {
                AxisLog.d("Starting system verification for ${system.name}")
                // The stored system is left untouched; verification runs on a copy that carries
                // the typed credentials.
                val systemToVerify = SystemInfo.Builder()
                    .fromSystem(system)
                    .username(username)
                    .password(password)
                    .build()
                SystemAcsApiRepository(
                    AcsApiDataSource(
                        AcsApiServiceImpl.getService(
                            systemToVerify,
                            systemToVerify.fingerprint,
                            certificateListener
                        )
                    ),
                    viewModelScope
                ).verifySystem(systemToVerify).let {
                    // On success the entity pairs the verification result with the typed
                    // credentials.
                    _requestSystemLogin.postValue(SystemLoginEntity(it, username, password))
                    AxisLog.d("System: ${system.name} successfully verified")
                }
            } catch (e: Exception) {
                AxisLog.d("System verification for ${system.name} failed due to: $e")
                // Exceptions that carry API error data get their own UI text; any other exception
                // shows the generic unknown-error string.
                if (e is AcsErrorDataException) {
                    errorFieldText.postValue(e.errorData.getUiMessage(getApplication<Application>()))
                } else {
                    errorFieldText.postValue(getApplication<Application>().getString(R.string.error_acs_unknown))
                }
            } finally {
                // Runs after both success and failure, so the progress flag is always cleared.
                verificationInProgress.postValue(false)
            }
        }
    }

    // Focused field wins; otherwise the icon shows whether a username has been entered
    private fun determineUserIconState(): Drawable? {
        // A null focus value counts as unfocused.
        return if (usernameFieldHasFocus.value == true) {
            ResourcesCompat.getDrawable(
                getApplication<Application>().resources,
                R.drawable.ic_user_focused,
                null
            )
        } else if (usernameFieldText.value.isNullOrEmpty()) {
            ResourcesCompat.getDrawable(
                getApplication<Application>().resources,
                R.drawable.ic_user,
                null
            )
        } else {
            ResourcesCompat.getDrawable(
                getApplication<Application>().resources,
                R.drawable.ic_user_filled,
                null
            )
        }
    }
}
