/*
 * Fetches the remote access subscription in a coroutine on Dispatchers.IO and reports the result
 * to every registered listener. Each call to getRemoteAccessSubscriptionAsync first cancels the
 * previous job if it is still active, so only the latest request notifies. A new
 * RemoteAccessSubscriptionHandler is created per fetch against the shared requestHost, and the
 * JSON is parsed into RemoteAccessSubscriptionInfo before listeners hear of it. Listener callbacks
 * run on an IO thread, not the main thread.
 */
package com.dortedex.acs.remote.details

import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteAccessSubscriptionModel(private val authorizationHeader: AuthorizationHeader) :
    CoroutineScope {

    /**
     * Holds only the latest launched job, because older ones were either cancelled on replacement
     * or had already finished.
     */
    private var currentJob: Job? = null
    private val parentJob = Job()
    override val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.IO

    /**
     * Returns true only when a job was still active and has now been cancelled, and false when
     * there is no job or it has finished.
     */
    fun cancelOngoingRequest(): Boolean {
        currentJob?.apply {
            if (isActive) {
                cancel()
                AxisLog.d("Get remote access subscription task was cancelled.")
                return true
            }
        }
        return false
    }

    fun getRemoteAccessSubscriptionAsync() {
        cancelOngoingRequest()
        currentJob = launch {
            fetchSubscriptionInfo()
        }
    }

    private suspend fun fetchSubscriptionInfo() {
        try {
            // If the job is cancelled while the blocking request runs, withContext throws
            // CancellationException on return, so a superseded result never reaches listeners.
            val requestResponse = withContext(Dispatchers.IO) {
                AxisLog.d("Start to get remote subscription")
                val requestHandler = RemoteAccessSubscriptionHandler(authorizationHeader)
                requestHandler.getRemoteSubscription(requestHost)
            }
            AxisLog.d("Successfully, retrieved remote subscription")
            // Parsing sits inside the try, so a null response reaches notifyFail in the same way
            // as a network error.
            notifySuccess(RemoteAccessSubscriptionInfo(requestResponse))
        } catch (e: CancellationException) {
            // Rethrowing keeps a cancellation from being reported to listeners as a failure.
            throw e
        } catch (e: Exception) {
            notifyFail()
            AxisLog.e("Failed with ACS remote subscription request or response")
        }
    }

    /**
     * The list is copy-on-write so listeners can be added or removed on one thread while an IO
     * thread iterates over it.
     */
    private val listeners =
        CopyOnWriteArrayList<RemoteAccessSubscriptionListener>()

    fun addListener(listener: RemoteAccessSubscriptionListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: RemoteAccessSubscriptionListener) {
        listeners.remove(listener)
    }

    private fun notifySuccess(remoteAccessSubscriptionInfo: RemoteAccessSubscriptionInfo) {
        for (listener in listeners) {
            listener.onGetSubscriptionSuccess(
                remoteAccessSubscriptionInfo
            )
        }
    }

    private fun notifyFail() {
        for (listener in listeners) {
            listener.onGetSubscriptionFailed()
        }
    }

    interface RemoteAccessSubscriptionListener {
        fun onGetSubscriptionSuccess(subscriptionInfo: RemoteAccessSubscriptionInfo)
        fun onGetSubscriptionFailed()
    }

    companion object {
        @Deprecated("Should reference the client and not this model class.")
        private const val REQUEST_HOST = "https://acsapi.vendor.example/"

        /**
         * The host of the subscription and account requests (MyAxisAccountModel): REQUEST_HOST,
         * unless a setting points them elsewhere, such as at a stand-in on this machine.
         */
        @Suppress("DEPRECATION")
        var requestHost = REQUEST_HOST
    }
}
