/*
 * Uploads a recording file for one camera to the ACS server's video import endpoint. The endpoint
 * path, including the camera id, is fixed when the object is built. executeUploadRequest creates a
 * body-less POST with basic-auth headers. It then passes that request, the file's content Uri, its
 * type and a ContentResolver to the inherited sendUploadRequest. parseResponse always returns
 * null, so the caller gets no result from the server's reply.
 */
package com.dortedex.acs.acsapi

import android.content.ContentResolver
import android.net.Uri
import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCancelException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.data.SystemInfo
import org.json.JSONObject
import java.net.MalformedURLException

internal class UploadRecording(jsonClient: JsonClient, system: SystemInfo,
                               cameraId: String): BaseAcsRequest(jsonClient, system) {

    /**
     * cameraId becomes the cameraid query value without encoding. For example, "42" gives
     * "Acs/Streaming/Video/Import/File?cameraid=42".
     */
    private val uploadRecordingUrl: String = API_URL_UPLOAD_RECORDING_BASE + cameraId

    companion object {
        // Upload recording request URL constants
        private const val API_URL_UPLOAD_RECORDING_BASE = "Acs/Streaming/Video/Import/File?cameraid="
    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest {
        // This overload takes no JSON body; the file content is supplied later by
        // sendUploadRequest.
        return JsonRequest.createPostRequest(
            createUrl(uploadRecordingUrl),
            createHeaderPropertiesWithBasicAuth())
    }

    @Throws(AcsBadRequestException::class, AcsCancelException::class, AcsCertificateException::class,
        AcsNoContactException::class, AcsUnauthorizedException::class, AcsWrongPortException::class,
        MalformedURLException::class)
    fun executeUploadRequest(fileUri: Uri, fileType: String, contentResolver: ContentResolver) {
        // A MalformedURLException from createRequest is raised before any upload starts. Every
        // declared exception propagates to the caller.
        sendUploadRequest(createRequest(), fileUri, fileType, contentResolver)
    }

    override fun parseResponse(response: JSONObject?): Any? {
        // The upload response is not parsed
        return null
    }
}
