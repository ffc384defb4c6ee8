/*
 * Downloads a list of recorded events one after another into MP4 files in a media directory over
 * RTSP, reporting progress, each finished file, success or error to a listener on the main thread.
 * downloadClip starts a single coroutine on an IO scope. That coroutine creates a native client,
 * registers the progress callback, starts a watchdog timer and exports each event in order. The
 * download coroutine writes the mutable fields, and the progress callback and the exception
 * handler read them. Errors go through onError, which cancels the whole scope, so any later launch
 * on it never runs.
 */
package com.dortedex.lib.streaming.saveclip

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.util.TimeoutTask
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient
import com.dortedex.mobileapps.rtspclient.lib.ProgressChangedListener
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadClipsTask {
    private var downloadClipListener: DownloadClipsListener? = null
    internal var eventIndex = 0
    internal var eventCount = 0
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var rtspClient: NativeRtspClient? = null
    private var abort: Boolean = false
    private var fail: Boolean = false
    private var progressCompletedLengthMillis = 0L
    private var progressTotalLengthMillis = 0L
    private var currentEventLengthMillis = 0L
    /**
     * The progress callback resets this timer, so the client is only cancelled after 30 seconds
     * with no progress.
     */
    private val downloadTimeoutTask = TimeoutTask("DownloadTimeoutTask", {
        // Cancel the download if a certain amount of time has passed without new data coming in
        rtspClient?.cancel()
    }, DOWNLOAD_TIMEOUT_MILLIS)

    val progressChangeListener = ProgressChangedListener { totalProgressOfTwoDecimals ->
        val totalProgress = (progressCompletedLengthMillis + totalProgressOfTwoDecimals * currentEventLengthMillis) / progressTotalLengthMillis
        downloadTimeoutTask.reset()
        scope.launch { reportProgressUi(eventIndex, eventCount, totalProgress) }
        // exportClip runs synchronously inside the coroutine, so cancelling the scope alone does
        // not stop it; this check passes the cancellation on to the client.
        if (!scope.isActive) {
            rtspClient?.cancel()
        }
    }

    fun downloadClip(downloadClipsListener: DownloadClipsListener, mediaDir: String, streamAuthenticationMethod: StreamAuthenticationMethod, vararg params: List<ExportEvent?>) {
        downloadClipListener = downloadClipsListener
        // Only the first list of the vararg is used; any further lists are ignored.
        val list = params.getOrNull(0)
        if (list == null || list.isEmpty()) {
            AxisLog.d("Eventlist is empty, abandoning...")
            scope.launch { onError(0, eventCount) }
            return
        }

        eventIndex = 0
        eventCount = list.size

        // eventIndex has already been incremented for the clip that threw, so subtracting one
        // gives the number finished, e.g. a failure on the third clip reports 2; the result is
        // floored at 0.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Clip download failed: ${throwable.message}")
            rtspClient?.cancel()
            scope.launch { onError((eventIndex - 1).coerceAtLeast(0), eventCount) }
        }

        scope.launch(exceptionHandler) {

            val client = NativeRtspClient()
            rtspClient = client

            downloadClipListener = downloadClipsListener

            progressTotalLengthMillis = list.getTotalLength()
            progressCompletedLengthMillis = 0L
            reportProgressUi(eventIndex, eventCount, 0.0)
            client.registerProgressListener(progressChangeListener)
            downloadTimeoutTask.start()
            // Runs on success, error or cancellation alike, so the watchdog never outlives the
            // download.
            coroutineContext[Job]?.invokeOnCompletion {
                downloadTimeoutTask.stop()
                client.unregisterProgressListener(progressChangeListener)
            }

            for ((i, exportEvent) in list.withIndex()) {
                if (!isActive) {
                    break
                }

                // Counts every event started, including zero-length ones that are skipped below;
                // this count is passed to onSuccess.
                eventIndex++
                if (exportEvent == null) {
                    AxisLog.w("Failure requested for clip #$i, failing now")
                    onError(i, eventCount)
                    break
                }
                // Integer division truncates, e.g. an offset of 2500 ms starts at 2 s, and a 999
                // ms clip has a length of 0 s and is skipped.
                val startSeconds = exportEvent.offsetMillis / 1000
                currentEventLengthMillis = exportEvent.lengthMillis
                val lengthSeconds = currentEventLengthMillis / 1000
                val videoUri: String
                val filename: String

                if (lengthSeconds != 0L) { // Make sure we don't export empty files
                    filename = MediaHelper.getFilenameForRecording(exportEvent.name, exportEvent.startMillis + exportEvent.offsetMillis)
                    videoUri = File(mediaDir, "$filename$VIDEO_EXTENSION").absolutePath
                    AxisLog.d("exportEvent=$exportEvent")
                    val streamAuthenticationHelper = StreamAuthenticationHelper(exportEvent.streamingMethod, streamAuthenticationMethod)
                    val res = client.exportClip(exportEvent.rtspUrl, exportEvent.streamingMethod.toString(), exportEvent.additionalHeaders, videoUri, startSeconds, lengthSeconds, streamAuthenticationHelper.shouldOnlyUseRtspAuthentication())
                    // abort is only checked after the export returns, so an abort during a clip is
                    // reported as an error for that clip.
                    if (res < 0 || abort) {
                        AxisLog.e("Native export clip error: " + client.getErrorMessageForCode(res))
                        client.closeStream()
                        onError(i, eventCount)
                        break
                    }
                    // Adds the exact millisecond length, not the truncated seconds, so it stays
                    // consistent with progressTotalLengthMillis.
                    progressCompletedLengthMillis += exportEvent.lengthMillis
                    val videoFile = File(videoUri)

                    reportFileDownloaded(i, eventCount, videoFile)
                }
            }
            // This is also reached after a break, but once the scope is cancelled, withContext
            // throws CancellationException, so success is only reported when the loop finished
            // uncancelled.
            reportProgressUi(eventCount, eventCount, 1.0)
            reportSuccessUi(eventIndex)
        }
    }

    fun abort() {
        // Unlike cancelDownload, this leaves the client running until the next progress callback
        // or the abort check after exportClip.
        abort = true
        scope.cancel()
    }

    fun cancelDownload() {
        scope.cancel()
        rtspClient?.cancel()
    }

    private fun List<ExportEvent?>.getTotalLength(): Long {
        var totalLength = 0L
        for (element in this.filterNotNull()) {
            totalLength += element.lengthMillis
        }
        return totalLength
    }

    /**
     * Cancelling after the report stops the loop and any pending progress updates.
     */
    private suspend fun onError(eventIndex: Int, eventCount: Int) {
        fail = true
        reportErrorUi(eventIndex, eventCount)
        scope.cancel()
    }

    private suspend fun reportProgressUi(index: Int, numberOfEvents: Int, progress: Double) {
        withContext(Dispatchers.Main) { downloadClipListener?.onProgress(index, numberOfEvents, progress) }
    }

    private suspend fun reportFileDownloaded(fileIndex: Int, numberOfFiles: Int, file: File) {
        withContext(Dispatchers.Main) { downloadClipListener?.onFileDownloaded(fileIndex, numberOfFiles, file) }
    }

    private suspend fun reportSuccessUi(numberOfFiles: Int) {
        withContext(Dispatchers.Main) { downloadClipListener?.onSuccess(numberOfFiles) }
    }

    private suspend fun reportErrorUi(completed: Int, totalRecordings: Int) {
        // NonCancellable lets the error callback still run when the caller's coroutine is already
        // cancelled.
        withContext(NonCancellable + Dispatchers.Main) { downloadClipListener?.onError(completed, totalRecordings) }
    }

    interface DownloadClipsListener {
        fun onProgress(fileIndex: Int, numberOfFiles: Int, totalProgress: Double)
        fun onFileDownloaded(fileIndex: Int, numberOfFiles: Int, file: File)
        fun onError(completed: Int, totalRecordings: Int)
        fun onSuccess(numberOfFiles: Int)
    }

    companion object {
        private const val VIDEO_EXTENSION = ".mp4"
        /**
         * 30000 ms without progress before the client is cancelled.
         */
        private const val DOWNLOAD_TIMEOUT_MILLIS = 1000 * 30
    }
}
