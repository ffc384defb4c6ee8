package com.dortedex.acs.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.BaseActivity
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.error.AcsErrorDataException
import com.dortedex.acs.acsapi.repositories.SystemAcsApiRepository
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifySystemViewModel : ViewModel() {

    interface VerifySystemListener {
        fun onVerifySuccess(system: SystemInfo?)
        fun onVerifyFailed(system: SystemInfo?, error: ErrorData?)
    }

    private var verifySystemListener : VerifySystemListener? = null
    private var systemAcsApiRepository: SystemAcsApiRepository? = null

    fun cancel() = systemAcsApiRepository?.cancel()

    /**
     * Starts a coroutine that will try making requests to the ACS API in order to verify that the
     * system exists.
     * If there is an issue the listener will receive an error matching the problem.
     *
     * @param system The system to try load data for.
     * @param verifySystemListener Verify result listener.
     * @param certificateListener Listener used by the API service for certificate handling.
     */
    fun startVerifyRequestsAsync(
        system: SystemInfo,
        verifySystemListener: VerifySystemListener,
        certificateListener: CertificateListener<BaseActivity>
    ) {
        // A later call replaces this listener, so results from an earlier, still-running
        // verification go to the newest listener.
        this.verifySystemListener = verifySystemListener

        AxisLog.d("Starting system verification for $system.")
        // Each call builds a new repository, so cancel() only reaches the most recent
        // verification.
        systemAcsApiRepository = SystemAcsApiRepository(
            acsApiDataSource = AcsApiDataSource(
                acsApi = AcsApiServiceImpl.getService(
                    system = system,
                    fingerprint = system.fingerprint,
                    certificateListener = certificateListener
                )
            ),
            externalScope = viewModelScope
        )

        // Bound to viewModelScope so the coroutine is cancelled when the view model is cleared.
        val repository = systemAcsApiRepository
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null repository ends the coroutine without calling either listener method.
                val systemResult = repository?.verifySystem(
                    originalSystem = system
                ) ?: return@launch

                // Registered before onVerifySuccess so the listener already sees the remote
                // system. A null remoteSystemId throws here and is reported as UNKNOWN below.
                if (systemResult.hasRemoteAccess()) IsLoggedInRemoteSystem.instance.addSystem(systemResult.remoteSystemId!!)

                // Listener callbacks always run on the main thread.
                withContext(Dispatchers.Main) {
                    this@VerifySystemViewModel.verifySystemListener?.onVerifySuccess(systemResult)
                }

            }  catch (exception: AcsErrorDataException) {
                withContext(Dispatchers.Main) {
                    // Cancelled verifications end silently, so a user-initiated cancel() never
                    // reaches onVerifyFailed.
                    if (exception.errorData.type == ErrorData.ErrorType.CANCELLED) AxisLog.d("Verification was cancelled, don't report back any error for $system")
                    else this@VerifySystemViewModel.verifySystemListener?.onVerifyFailed(system, exception.errorData)
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // Any other non-ACS exception is reported as UNKNOWN rather than rethrown.
                AxisLog.e("Unknown error when verifying $system", exception)
                withContext(Dispatchers.Main) { this@VerifySystemViewModel.verifySystemListener?.onVerifyFailed(system, ErrorData(ErrorData.ErrorType.UNKNOWN)) }
            }
        }
    }

}
