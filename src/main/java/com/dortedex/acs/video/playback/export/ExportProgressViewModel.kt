/*
 * Runs an export screen. The constructor fills the first texts and loads the system from the local
 * database, then either fails at once or starts DownloadClipsTask with one export event per
 * recording. The task reports through the listener methods, which update the LiveData fields the
 * screen observes. Each downloaded file is copied into the media store and its temporary file is
 * deleted. onError and onSuccess set finished, which abort checks before aborting the task;
 * cancel, error and success each log the export through logExport.
 */
package com.dortedex.acs.video.playback.export

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.ExportUrlBuilder
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.helpers.AcsMediaHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.proxy.LocalProxy
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask
import com.dortedex.lib.streaming.saveclip.ExportEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Exports the chosen recordings of a camera to the device's video collection, one clip after
 * the other, and tells the progress screen how far it got.
 */
class ExportProgressViewModel @JvmOverloads constructor(
    application: Application,
    systemId: Long,
    private val cameraName: String,
    private val events: ArrayList<ExportRecordingEvent> = ArrayList(),
    private val exportInterval: Long = 0
) : AndroidViewModel(application), DownloadClipsTask.DownloadClipsListener {

    /**
     * The progress view starts shown and both result views hidden; onError or onSuccess swaps
     * them.
     */
    val exportProgressVisible = MutableLiveData(true)
    val successVisible = MutableLiveData(false)
    val failVisible = MutableLiveData(false)
    val exportTitleText = MutableLiveData<String>()
    val progressText = MutableLiveData<String>()
    val warningText = MutableLiveData<String>()
    val messageText = MutableLiveData<String>()
    val hintText = MutableLiveData<String>()

    /** True when the screen is to close. */
    val activityFinish = MutableLiveData<Boolean>()

    /** 0 plays the success animation, 1 the failure one. */
    val applyAnimation = MutableLiveData<Int>()

    private val downloadClipsTask = DownloadClipsTask()
    /**
     * Taken at construction, so the logged duration includes the database lookup as well as every
     * download.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Counts only files the media store accepted, so the result messages can report fewer clips
     * than were downloaded.
     */
    private var savedFiles = 0
    /**
     * Set by onError and onSuccess; once it is true, abort leaves the task alone.
     */
    private var finished = false

    init {
        exportTitleText.value = application.getString(R.string.export_progress_title, cameraName)
        warningText.value = application.getString(R.string.export_progress_warning)
        progressText.value = application.getString(R.string.export_progress_percent, 0)
        // runBlocking holds the constructing thread until the database answers. first() takes the
        // flow's first emission, and a missing row gives null.
        val system = runBlocking(Dispatchers.IO) {
            AcsRoomDatabase.getInstance().systemInfoDao().getSystemWithDatabaseId(systemId)?.first()?.toSystemInfo()
        }
        val mediaDir = MediaHelper.getExternalFolder(application, APP_NAME, OUTPUT_DIRECTORY)
        // A missing system, a missing folder or an empty list fails at once with zero completed,
        // and the task is never started.
        if (system == null || mediaDir == null || events.isEmpty()) {
            AxisLog.e("Nothing to export: system=$system, mediaDir=$mediaDir, events=${events.size}")
            onError(0, events.size)
        } else {
            // Each recording becomes one ExportEvent, in the same order, and the clips are written
            // into mediaDir before being copied to the media store.
            downloadClipsTask.downloadClip(this, mediaDir.absolutePath, StreamAuthenticationMethod.BASIC,
                events.map { toExportEvent(system, it) })
        }
    }

    /** Stops the export; the progress screen closes. */
    fun onCancelClick() {
        // Cancel is logged with cancelled set to true, and the screen closes at once without
        // waiting for any task callback.
        downloadClipsTask.cancelDownload()
        logExport(true)
        activityFinish.value = true
    }

    fun onOkClick() {
        activityFinish.value = true
    }

    /** Ends the export when the screen goes away in the middle of it. */
    fun abort() {
        if (!finished) {
            downloadClipsTask.abort()
        }
    }

    override fun onProgress(fileIndex: Int, numberOfFiles: Int, totalProgress: Double) {
        // totalProgress is a fraction: 0.437 becomes 43, and values outside 0..1 are clamped to 0
        // or 100.
        progressText.value = getApplication<Application>().getString(
            R.string.export_progress_percent, (totalProgress * 100).toInt().coerceIn(0, 100))
    }

    override fun onFileDownloaded(fileIndex: Int, numberOfFiles: Int, file: File) {
        // The file name without its extension becomes the media title. A null uri means the copy
        // failed and is not counted, but the temporary file is deleted either way.
        val uri = AcsMediaHelper.copyVideoFileToMediaStore(getApplication(), file, file.nameWithoutExtension)
        if (uri != null) savedFiles++
        MediaHelper.deleteIfExists(file.absolutePath)
    }

    override fun onError(completed: Int, totalRecordings: Int) {
        finished = true
        val app = getApplication<Application>()
        exportProgressVisible.value = false
        failVisible.value = true
        // Reports savedFiles rather than completed, so the count reflects files that reached the
        // media store.
        messageText.value = app.getString(R.string.export_progress_failed, savedFiles, totalRecordings)
        hintText.value = app.getString(R.string.export_progress_hint)
        applyAnimation.value = 1
        logExport(false)
    }

    override fun onSuccess(numberOfFiles: Int) {
        finished = true
        val app = getApplication<Application>()
        exportProgressVisible.value = false
        successVisible.value = true
        // The message counts savedFiles, so 3 downloaded clips with one failed media-store copy
        // report 2.
        messageText.value = app.getString(R.string.export_progress_done, savedFiles)
        hintText.value = app.getString(R.string.export_progress_hint)
        applyAnimation.value = 0
        logExport(false)
    }

    override fun onCleared() {
        // Aborts an unfinished export when the model is cleared, so the task stops calling back
        // into it.
        abort()
        super.onCleared()
    }

    private fun logExport(cancelled: Boolean) {
        // Logs the saved count against the requested count, the interval, the recordings and the
        // time elapsed since construction.
        AnalyticsPlayback.logExportRecordings(savedFiles, events.size, exportInterval, events,
            System.currentTimeMillis() - startTime, cancelled)
    }

    private fun toExportEvent(system: SystemInfo, event: ExportRecordingEvent): ExportEvent {
        // Builds scheme, user:password@address:port/. The credentials are URL-encoded so
        // characters such as @ or : in them do not split the URL.
        val base = system.scheme + Uri.encode(system.username) + ":" +
            Uri.encode(system.password) + "@" + system.address + ":" + system.port + "/"
        // Export is offered only from ExportUrlBuilder.REQUIRED_API_VERSION on (ExportViewModel).
        val url = base + ExportUrlBuilder.getExportPath(event.camera, event.startMillis, event.endMillis)
        // Proxy headers are made only when the system has a remote system id and remote access;
        // otherwise headers stay null.
        val headers = system.remoteSystemId?.takeIf { system.hasRemoteAccess() }?.let {
            LocalProxy.generateProxyHeaderMap(url, it, TaskCancellation())
        }
        // An offset of 0 starts each clip at the recording start. The length is end minus start,
        // so 10:00:00 to 10:02:30 gives 150000 ms.
        return ExportEvent(
            name = cameraName,
            rtspUrl = url,
            streamingMethod = if (system.usesHttps) StreamingMethod.HTTPS else StreamingMethod.HTTP,
            startMillis = event.startMillis,
            offsetMillis = 0,
            lengthMillis = event.endMillis - event.startMillis,
            additionalHeaders = headers
        )
    }

    private companion object {
        /**
         * Folder and subfolder passed to MediaHelper.getExternalFolder for the temporary clip
         * files.
         */
        const val APP_NAME = "Video Vault"
        const val OUTPUT_DIRECTORY = "export"
    }
}
