/*
 * Runs two background JSON requests against a host and reports the outcome to listener callbacks
 * on the main thread. Each request can first check that the host resolves within a timeout, then
 * does its network and parsing work on the IO dispatcher and hands the result to a shared holder
 * or manager. Any exception ends in the error listener. All tasks share one supervisor job, so a
 * cancel request cancels every task in flight, not only the one whose cancellation fired.
 */
package com.dortedex.lib.remoteaccess.accws

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.RemoteAccessManager
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener
import com.dortedex.lib.remoteaccess.async.ErrorListener
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import java.net.InetAddress
import java.net.URI
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object JsonTask: CoroutineScope {
    private const val JSON_ACCWS = "Accws"
    private const val JSON_OAUTH = "Oauth"

    /**
     * A supervisor job lets one task fail without cancelling the others, and `cancelChildren`
     * leaves the scope usable for later launches.
     */
    private val mainJob: CompletableJob = SupervisorJob()
    /**
     * Tasks start on Main, so the listener callbacks run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = mainJob + Dispatchers.Main

    fun fetchSiteResourcesAsync(jsonClient: JsonClient, host: String, siteResourcesUrlListener: SiteResourcesUrlListener,
                                errorListener: ErrorListener, cancellation: TaskCancellation, preResolveHost: Boolean,
                                timeout: Long) {
        // Gets exceptions thrown by the request, key lookup or host-holder steps and turns them
        // into an error callback; cancellation does not reach this handler, so a cancelled task
        // calls no listener.
        launch(CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
            errorListener.onError()
        }) {
            // Host resolution is only attempted when requested; otherwise the host counts as resolved
            val hostResolved = withContext(Dispatchers.IO) {
                !preResolveHost || canResolveHost(host, timeout)
            }
            if (!hostResolved) {
                AxisLog.e("Failed to resolve host")
                withContext(Dispatchers.Main) {
                    errorListener.onError()
                }
                return@launch
            }
            // The listener is only registered after resolution passes, so a cancel during
            // resolution does not stop this task.
            cancellation.addListener(cancelListener)
            val accWsResources = withContext(Dispatchers.IO) {
                val response = jsonClient.sendRequest(AccWsRequestBuilder.buildGetSiteResourcesRequest(host))
                // The first value is the `Accws` entry and the second the `Oauth` entry, the order
                // `setUrls` takes them in below.
                return@withContext Pair<String, String>(response.getString(JSON_ACCWS), response.getString(JSON_OAUTH))
            }
            SiteResourcesUrlHolder.setUrls(accWsResources.first, accWsResources.second)
            withContext(Dispatchers.Main) {
                siteResourcesUrlListener.onSiteResourcesUrlsDone()
            }
        }.invokeOnCompletion {
            cancellation.removeListener(cancelListener)
        }
    }

    fun fetchBlobAsync(jsonClient: JsonClient, host: String, oauthHeaderHelper: OauthHeaderHelper,
                       getBlobListener: GetBlobListener, errorListener: ErrorListener,
                       cancellation: TaskCancellation, preResolveHost: Boolean, timeout: Long) {
        launch(CoroutineExceptionHandler { _, exception ->
            AxisLog.e("Error occurred due to: $exception")
            errorListener.onError()
        }) {
            // Host resolution is only attempted when requested; otherwise the host counts as resolved
            val hostResolved = withContext(Dispatchers.IO) {
                !preResolveHost || canResolveHost(host, timeout)
            }
            if (!hostResolved) {
                AxisLog.e("Failed to resolve host")
                withContext(Dispatchers.Main) {
                    errorListener.onError()
                }
                return@launch
            }
            // Registered after resolution, as in the site-resources fetch.
            cancellation.addListener(cancelListener)
            withContext(Dispatchers.IO) {
                val response = jsonClient.sendRequest(
                    AccWsRequestBuilder.buildGetBlobRequest(oauthHeaderHelper, host)
                )
                val blob = AccWsResponseParser.parseAccWsGetBlobResponse(response)
                // The manager is set up before the done callback, so the listener can rely on it.
                RemoteAccessManager.initWithBlob(blob)
            }
            withContext(Dispatchers.Main) { getBlobListener.onGetBlobDone() }
        }.invokeOnCompletion {
            cancellation.removeListener(cancelListener)
        }
    }

    /**
     * Any failure, such as a bad URI, an unknown host or the timeout (in milliseconds), is caught
     * and yields false.
     */
    private suspend fun canResolveHost(host: String, timeout: Long): Boolean = try {
        withTimeout(timeout) {
            val uri = URI(host)
            CoroutineScope(Dispatchers.IO).async { InetAddress.getByName(uri.host) }.await()
        } != null
    } catch (e: Exception) {
        false
    }

    // Cancels every running json task when a cancellation is requested
    private val cancelListener = TaskCancellation.OnCancelListener {
        AxisLog.d("Json task requests cancel")
        // Cancels only this scope's children; `mainJob` itself stays active.
        mainJob.cancelChildren()
    }
}
