package com.dortedex.acs.helpers

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import com.dortedex.acs.acsapi.AddVirtualDevice
import com.dortedex.acs.acsapi.JsonClient
import com.dortedex.acs.acsapi.UploadRecording
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import kotlin.coroutines.CoroutineContext

/**
 * Contains functionality that either communicates with ACS or other helper utilities unrelated to UI
 */
object VirtualDeviceModel : CoroutineScope {

    /**
     * Every coroutine launched on this object is a child of this single job and runs on the IO
     * dispatcher.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private const val UPLOAD_VIDEO_TYPE = "video/mp4"
    const val FIND_FILE_INTENT = 1337
    /**
     * One worker thread, so add requests run one at a time in the order they are submitted.
     */
    private val executor = Executors.newFixedThreadPool(1)

    /**
     * Adds virtual device to the ACS
     * @param system System that the device is added to
     * @param deviceId device id
     * @return String message that indicates success, or null on failure
     */
    fun addVirtualDevice(system: SystemInfo, deviceId: String): String? {

        // Only one virtual device per system is allowed. An id already stored for the system
        // returns this message without contacting ACS.
        if (SharedPrefsHelper.getInstance().getVirtualDeviceId(system.systemId) != null)
            return "A virtual device for this device already exists in this system"

        val addVirtualDevice = AddVirtualDevice(JsonClient(null, "", null), system, deviceId)

        val futureTask = FutureTask<String>(addVirtualDevice)

        executor.execute(futureTask)

        var returnMessage: String? = null

        try {
            // get() blocks the calling thread until the request finishes. Any failure, including
            // one thrown inside the task, lands in the catch and the method returns null. The id
            // is stored only on success.
            val addedDeviceId = futureTask.get()
            SharedPrefsHelper.getInstance().setVirtualDeviceId(system.systemId, addedDeviceId)
            returnMessage = "Device successfully added with name: $deviceId"
            AxisLog.d("Virtual device successfully added with id: $addedDeviceId for systemId: ${system.systemId}")
        } catch (e: Exception) {
            AxisLog.d("Failed to add virtual device due to: $e")
        }

        return returnMessage
    }

    /**
     * Creates an intent that finds the user's video files
     * @return Intent
     */
    fun findFileToUpload(): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = UPLOAD_VIDEO_TYPE

        return intent
    }

    /**
     * This function uses the supplied system and deviceId to generate a genericRecordingId that
     * will be used when uploading a recording
     * @param system System that the device is added to
     * @param deviceId device id
     * @param fileUri uri for the recording
     * @param jsonClient The JSON client
     * @param contentResolver Content resolver
     */
    fun uploadFileToServer(
        system: SystemInfo,
        deviceId: String,
        fileUri: Uri,
        jsonClient: JsonClient,
        contentResolver: ContentResolver
    ): Boolean {
        // Any exception ends in false. True only means the upload request returned without
        // throwing.
        return try {

            // The short id parsed from deviceId is used as the generic recording id.
            val genericRecordingId = AcsParseHelper.parseDeviceShortIdFromString(deviceId)

            val uploadFileTask = UploadRecording(jsonClient, system, genericRecordingId)
            uploadFileTask.executeUploadRequest(fileUri, UPLOAD_VIDEO_TYPE, contentResolver)

            true
        } catch (e: Exception) {
            AxisLog.e("Failed to upload file due to: $e")
            false
        }
    }

}
