package com.dortedex.acs.remote.details

import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.auth.domain.AuthState
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Fetches the signed-in cloud account on Dispatchers.IO, in the form of RemoteAccessSubscriptionModel
 * beside it: the account is the identity of the cloud sign-in (AxisAuthenticator). The listener
 * hears the account, or a failure when nobody is signed in or the sign-in can't be read; callbacks
 * run on that IO thread.
 */
class MyAxisAccountModel(private val authorizationHeader: AuthorizationHeader) : CoroutineScope {

    interface MyAxisAccountListener {
        fun onAccountSuccess(accountInfo: MyAxisAccountInfo)
        fun onAccountFailed()
    }

    private var listener: MyAxisAccountListener? = null
    private var currentJob: Job? = null
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.IO

    fun setListener(listener: MyAxisAccountListener) {
        this.listener = listener
    }

    fun unsetListener() {
        listener = null
    }

    /** Returns true only when an active request was cancelled. */
    fun cancelOngoingRequest(): Boolean {
        currentJob?.apply {
            if (isActive) {
                cancel()
                AxisLog.d("Get account task was cancelled.")
                return true
            }
        }
        return false
    }

    fun getAccountAsync() {
        cancelOngoingRequest()
        currentJob = launch {
            val account = try {
                (AxisAuthenticator.instance.authState.first() as? AuthState.SignedIn)?.account
            } catch (e: Exception) {
                AxisLog.e("Failed to read the signed-in account", e)
                null
            }
            if (account != null) {
                listener?.onAccountSuccess(MyAxisAccountInfo(account.email, account.givenName, account.familyName))
            } else {
                listener?.onAccountFailed()
            }
        }
    }
}
