package com.dortedex.acs.navigation.notifications

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.model.media.decodeImage
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.collections.ArrayDeque
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import retrofit2.Call
import retrofit2.Response

/**
 * Class for requesting snapshots for notifications.
 */
internal class SnapshotRequester(
    private val system: SystemInfo,
    private val originalScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
) {

    companion object {

        /**
         * Shared by every instance and keyed by message ID, so a snapshot fetched for one
         * requester is found by all.
         */
        private val snapshotCache = TwoLayerBitmapCache()

        private const val REQUEST_STACK_SIZE = 20
        private const val RECENT_NOTIFICATION_DELAY_MS = 5_000

        private const val MAX_RETRY_COUNT = 2

        private const val MAX_CONCURRENT_REQUESTS = 5

        private const val SNAPSHOT_ENCODING_QUALITY_PERCENT = 50
        const val SNAPSHOT_MAX_PREFERRED_RESOLUTION = 480

        /**
         * Executes an HTTP call in a cancellable suspend coroutine.
         */
        private suspend fun <T> executeCancellableCall(
            call: Call<T>,
        ): Response<T> = withContext(Dispatchers.IO) {
            suspendCancellableCoroutine { continuation ->

                continuation.invokeOnCancellation { call.cancel() }
                // The blocking execute runs on the IO dispatcher. Cancelling the coroutine cancels
                // the call, which aborts the blocking execute.
                continuation.resume(call.execute())
            }
        }
    }

    // The request stack is LIFO: the latest notification gets the fastest
    // update.
    private val requestStack = ArrayDeque<RequestData>(REQUEST_STACK_SIZE + 1)

    private val requestStackLock = Any()
    private var requestCounter = 0
    private val requestCounterLock = Any()

    // Launches the next request in a new coroutine.
    private val nextRequestSignaller: SingleLiveEvent<Unit>

    init {
        nextRequestSignaller = SingleLiveEvent()
        // Each signal launches one attempt to start a request. Signals only arrive through the
        // observer bound to lifecycleOwner.
        nextRequestSignaller.observe(lifecycleOwner) { _: Unit? ->
            originalScope.launch(Dispatchers.IO) {
                tryToLaunchNextRequest()
            }
        }
    }

    /**
     * A data class to hold the parameters for a snapshot request so that they
     * can be pushed into a stack to be processed latest notification first.
     */
    private data class RequestData(
        val scope: CoroutineScope,
        val cameraId: String,
        val messageId: String,
        val timestamp: Long,
        val cameraName: String?,
        val notificationId: Long,
        val callback: (Bitmap?) -> Unit,
        var retryCount: Int = 0,
    )

    /**
     * Requests a snapshot for the given camera and timestamp, if one is not
     * already cached. The actual request happens in a new coroutine launched
     * in the [originalScope]; this function does not wait for it to complete.
     * If there is a cached version of the snapshot ready, the callback is
     * called immediately.
     *
     * @param cameraId The ID of the camera the snapshot is needed for.
     * @param messageId The message ID of the notification the snapshot is
     * needed for.
     * @param initiationTime The timestamp of the snapshot.
     * @param cameraName The name of the camera, used for logging purposes.
     * @param notificationId The generated ID for the notification.
     * @param itemScope The coroutine scope in which the request is launched.
     * Requests whose scope is no longer active are dropped.
     * @param callback The callback to be called when the snapshot is ready.
     * It might sometimes be called before the function returns.
     * @return The launched job, or [Unit] if no request was launched.
     */
    fun request(
        cameraId: String?,
        messageId: String?,
        initiationTime: Long,
        cameraName: String?,
        notificationId: Long,
        itemScope: CoroutineScope,
        callback: (Bitmap?) -> Unit,
    ): Any {
        /**
         * Without both IDs there is nothing to fetch or cache under, so the caller gets null at
         * once.
         */
        if (cameraId == null || messageId == null) {
            callback(null)
            return Unit
        }

        val cachedSnapshot = snapshotCache.get(messageId)
        if (cachedSnapshot != null) {
            AxisLog.d(
                "Snapshot found in cache for " +
                        "$cameraName at ${LogFormat.millisToString(initiationTime)} " +
                        "(id $notificationId)"
            )
            callback(cachedSnapshot)
            return Unit
        }

        /**
         * The returned Job covers only the delay and the push. The fetch itself runs later in the
         * item's own scope.
         */
        return originalScope.launch(Dispatchers.IO) {

            delayIfNeeded(initiationTime)

            pushRequest(
                RequestData(
                    itemScope,
                    cameraId,
                    messageId,
                    initiationTime,
                    cameraName,
                    notificationId,
                    callback
                )
            )

            signalNextRequest()
        }
    }

    /**
     * Delays the request if the notification is too new.
     */
    private suspend fun delayIfNeeded(timestamp: Long) {
        // A notification 2,000 ms old is delayed 3,000 ms. A timestamp in the future gives a
        // negative age and a delay longer than 5,000 ms.
        val timeSinceNotification = System.currentTimeMillis() - timestamp

        if (timeSinceNotification < RECENT_NOTIFICATION_DELAY_MS) {
            val delayMillis =
                RECENT_NOTIFICATION_DELAY_MS - timeSinceNotification
            AxisLog.v("Delaying snapshot fetching for $delayMillis ms")
            delay(delayMillis)
        }
    }

    private fun signalNextRequest() {
        nextRequestSignaller.call()
    }

    /**
     * Launches a request if there are less than [MAX_CONCURRENT_REQUESTS]
     * ongoing requests and there are requests for snapshots left. Otherwise,
     * this does nothing.
     *
     * This accesses [requestCounter] in a synchronized way.
     */
    private suspend fun tryToLaunchNextRequest() {

        // The limit check, the pop and the increment share one lock, so two signals cannot both
        // take the last free slot. The stack lock is taken inside this one, never the other way
        // round.
        val requestData = synchronized(requestCounterLock) {
            if (requestCounter >= MAX_CONCURRENT_REQUESTS) {
                AxisLog.d("Max requests ongoing, waiting for one to finish " +
                        "(stack size: ${requestStack.size})")
                // This return leaves the whole function. The next finished request signals again
                // and picks up what is waiting.
                return
            }

            val data = popRequest()

            if (data == null) {
                AxisLog.d("No requests left in the stack " +
                        "(ongoing requests: $requestCounter)")
                return
            }

            AxisLog.v("ongoing requests: $requestCounter, " +
                    "stack size: ${requestStack.size}")
            // From here every path must decrement exactly once: the inactive-scope branch below or
            // the finally block.
            requestCounter += 1

            data
        }

        // Yield before checking whether the request's scope is still active.
        yield()
        // The slot was already counted, so a dropped request must give it back and signal, or the
        // freed slot would sit unused until another request finishes.
        if (!requestData.scope.isActive) {
            synchronized(requestCounterLock) {
                AxisLog.v("Popped request no longer active (id ${requestData.notificationId})")
                requestCounter -= 1
                signalNextRequest()
            }
            return
        }

        // Started undispatched so the body, and with it the finally block, runs even if the
        // item's scope is cancelled before the coroutine starts.
        requestData.scope.launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            try {
                launchRequest(requestData)
            } catch (e: Exception) {
                if (shouldRetry(requestData,
                        e,
                        "${requestData.cameraName} at " +
                        "${LogFormat.millisToString(requestData.timestamp)} " +
                        "(id ${requestData.notificationId})")) {

                    requestData.retryCount += 1
                    pushRequest(requestData)
                }
                // This runs even when the request was pushed back for a retry, so a caller can get
                // null first and a bitmap later from the retried attempt.
                requestData.callback(null)
            } finally {
                // Runs after both success and failure, so the slot is released and the next
                // waiting request is started.
                synchronized(requestCounterLock) {
                    requestCounter -= 1
                    signalNextRequest()
                }
            }
        }
    }

    /**
     * Launches the actual request for the snapshot. The snapshot is cached if
     * it is fetched successfully; an empty snapshot is cached if the server
     * returns none.
     */
    private suspend fun launchRequest(requestData: RequestData) {
        val cameraName = requestData.cameraName
        val timestamp = requestData.timestamp
        val messageId = requestData.messageId
        val cameraId = requestData.cameraId

        val cameraInfo =
            "$cameraName at ${LogFormat.millisToString(timestamp)} " +
                    "(id ${requestData.notificationId})"

        AxisLog.d("Requesting snapshot for $cameraInfo")

        val snapshotCall = MediaAcsApiRepository(
            AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)),
            requestData.scope
        ).getSnapshotsCall(
            cameraId,
            timestamp,
            system,
            true,
            SNAPSHOT_ENCODING_QUALITY_PERCENT,
            SNAPSHOT_MAX_PREFERRED_RESOLUTION
        )

        val snapshotResponse = executeCancellableCall(snapshotCall)
        // Only the first image of the response is used.
        val snapshotData = snapshotResponse.body()?.firstOrNull()?.decodeImage()
            ?.also {
                AxisLog.d("Snapshot received from server for $cameraInfo," +
                        " byte size: ${it.size}")
            } ?: ByteArray(1).also {
                AxisLog.w("No snapshot received from server for $cameraInfo," +
                        " setting empty")
            }

        // The cached bitmap is what the callback receives.
        val bitmap = snapshotCache.put(messageId, snapshotData)
        AxisLog.v("Cached snapshot for $cameraInfo, size ${bitmap.byteCount}," +
                " (${bitmap.width}, ${bitmap.height})")
        requestData.callback(bitmap)
    }

    /**
     * Checks if the request associated with the exception should be retried by
     * pushing it back to the stack. Whether the request should be retried or
     * not is logged.
     *
     * @return True if the snapshot request should be retried.
     */
    private fun shouldRetry(
        requestData: RequestData,
        e: Exception,
        logInfo: String,
    ): Boolean {
        var shouldRetry = false

        // With MAX_RETRY_COUNT of 2, retries happen at counts 0, 1 and 2, so a request gets at
        // most four attempts in all.
        if (requestData.retryCount > MAX_RETRY_COUNT) {
            AxisLog.v("Max retries reached for $logInfo")
        } else if (e is CancellationException) {
            AxisLog.v("Fetching snapshot was cancelled for $logInfo")
        } else if (e is SocketTimeoutException) {
            AxisLog.w("Fetching snapshot timed out for $logInfo")
        } else if (e is IOException) {
            // Only this IOException is retried; timeouts, cancellations, other IOExceptions and
            // any other exception end the request.
            if (e.message?.contains("unexpected end of stream") == true) {
                AxisLog.d("Unexpected end of stream for $logInfo")
                shouldRetry = true
            } else {
                AxisLog.w("Fetching snapshot got IOException for $logInfo: ${e.message}")
            }
        } else {
            AxisLog.e("Fetching snapshot failed for $logInfo", e)
        }

        return shouldRetry
    }

    /**
     * The [RequestData] is added to the top of the stack. The stack is limited
     * to [REQUEST_STACK_SIZE] elements. If this function is called too many
     * times in a short period, some requests may be removed and thereby
     * permanently lost.
     */
    private fun pushRequest(requestData: RequestData) {
        synchronized(requestStackLock) {
            requestStack.add(requestData)

            // Capacity is one above the limit because the stack briefly holds 21 entries. The
            // oldest entry, at the bottom, is the one dropped.
            if (requestStack.size > REQUEST_STACK_SIZE) {
                requestStack.removeFirstOrNull()
            }
        }
    }

    /**
     * Removes all requests whose scope is no longer active, then removes and
     * returns the latest remaining request, or null if the stack is empty.
     */
    private fun popRequest(): RequestData? {
        synchronized(requestStackLock) {
            // Requests whose scope has ended are removed here, so they never take a slot.
            requestStack.removeIf { !it.scope.isActive }
            return requestStack.removeLastOrNull()
        }
    }
}
