/*
 * Decides which error to report to listeners for a system, checking the remote access subscription
 * first when the system has remote access. decideError stores the system and error, then either
 * reports the error at once or starts an async subscription lookup. When that lookup succeeds, the
 * subscription listener reports NO_DATA_LEFT if relay traffic isn't allowed, and otherwise reports
 * the stored error. cleanUp detaches the subscription listener and drops all listeners.
 */
package com.dortedex.acs.remote

import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionInfo
import com.dortedex.acs.remote.details.RemoteAccessSubscriptionModel
import java.util.concurrent.CopyOnWriteArrayList

class RemoteAccessErrorModel(authorizationHeader: AuthorizationHeader) {

    interface RemoteAccessErrorListener {
        fun onGetSubscriptionStarted()
        fun onGetSubscriptionCancelled()
        fun onErrorRetrieved(system: SystemInfo, errorData: ErrorData)
    }

    /**
     * Copy-on-write, so a listener can add or remove itself during a callback without a
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<RemoteAccessErrorListener>()

    /**
     * Holds the last values passed to decideError; a second call before the lookup answers
     * overwrites them, so the answer is reported against the newer system.
     */
    private var system : SystemInfo? = null
    private var originalError : ErrorData? = null

    private val subscriptionListener = object : RemoteAccessSubscriptionModel.RemoteAccessSubscriptionListener {
        override fun onGetSubscriptionSuccess(subscriptionInfo: RemoteAccessSubscriptionInfo) {
            // Without a prior decideError, system is null and the answer is dropped.
            val system = this@RemoteAccessErrorModel.system ?: return
            if (!subscriptionInfo.isRelayTrafficAllowed) {
                notifyOnErrorRetrieved(system, ErrorData(ErrorData.ErrorType.NO_DATA_LEFT))
            } else {
                notifyOnErrorRetrieved(system, originalError ?: ErrorData(ErrorData.ErrorType.UNKNOWN))
            }
        }

        override fun onGetSubscriptionFailed() {
            val system = this@RemoteAccessErrorModel.system ?: return
            // A failed lookup falls back to the stored error, just as when relay traffic is
            // allowed.
            notifyOnErrorRetrieved(system, originalError ?: ErrorData(ErrorData.ErrorType.UNKNOWN))
        }
    }

    private val remoteAccessSubscriptionModel = RemoteAccessSubscriptionModel(authorizationHeader)

    init {
        remoteAccessSubscriptionModel.addListener(subscriptionListener)
    }

    fun decideError(system: SystemInfo, error: ErrorData) {
        originalError = error
        this.system = system

        if(system.hasRemoteAccess()){
            notifyOnGetSubscriptionStarted()
            remoteAccessSubscriptionModel.getRemoteAccessSubscriptionAsync()
        } else {
            notifyOnErrorRetrieved(system, error)
        }
    }

    fun addListener(remoteAccessErrorListener: RemoteAccessErrorListener) {
        listeners.add(remoteAccessErrorListener)
    }

    fun removeListener(remoteAccessErrorListener: RemoteAccessErrorListener) {
        listeners.remove(remoteAccessErrorListener)
    }

    fun cancelOngoingRequests() {
        // Listeners hear of a cancellation only when the subscription model reports that it
        // actually cancelled something.
        val requestsCancelled = remoteAccessSubscriptionModel.cancelOngoingRequest()
        if (requestsCancelled)
            notifyOnGetSubscriptionCancelled()
    }

    fun cleanUp() {
        remoteAccessSubscriptionModel.removeListener(subscriptionListener)
        listeners.clear()
    }

    private fun notifyOnGetSubscriptionStarted() {
        listeners.forEach { it.onGetSubscriptionStarted() }
    }

    private fun notifyOnErrorRetrieved(system: SystemInfo, originalError: ErrorData) {
        listeners.forEach { it.onErrorRetrieved(system, originalError) }
    }

    private fun notifyOnGetSubscriptionCancelled() {
        listeners.forEach { it.onGetSubscriptionCancelled() }
    }
}
