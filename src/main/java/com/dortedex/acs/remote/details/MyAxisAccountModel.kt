package com.dortedex.acs.remote.details

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Fetches the signed-in cloud account on Dispatchers.IO, as RemoteAccessSubscriptionModel beside it
 * fetches the subscription: a GET from the same host, signed with the given AuthorizationHeader. The
 * listener hears the account, or a failure when nobody is signed in or the request fails; callbacks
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
                // Signed out, there is no account to ask for.
                if (AccountPrefsHelper.getInstance().isSignedInToMyAxis) {
                    RemoteAccessSubscriptionHandler(authorizationHeader)
                        .getAccount(RemoteAccessSubscriptionModel.requestHost)
                        .let {
                            MyAxisAccountInfo(
                                it.getString("email"),
                                if (it.isNull("firstName")) null else it.optString("firstName", null),
                                if (it.isNull("lastName")) null else it.optString("lastName", null)
                            )
                        }
                } else null
            } catch (e: Exception) {
                AxisLog.e("Failed to get the signed-in account", e)
                null
            }
            if (account != null) {
                listener?.onAccountSuccess(account)
            } else {
                listener?.onAccountFailed()
            }
        }
    }
}
