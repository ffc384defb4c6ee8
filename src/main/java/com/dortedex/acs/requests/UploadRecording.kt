/*
 * Builds the POST request that imports a recording file for one camera, on top of BaseAcsRequest.
 * executeUploadRequest creates that request and hands it, with the file URI, type and
 * ContentResolver, to the inherited sendUploadRequest. No response body is parsed into a result.
 */
package com.dortedex.acs.requests

import android.content.ContentResolver
import android.net.Uri
import com.dortedex.acs.data.System
import com.dortedex.acs.requests.error.AcsBadRequestException
import com.dortedex.acs.requests.error.AcsCancelException
import com.dortedex.acs.requests.error.AcsCertificateException
import com.dortedex.acs.requests.error.AcsNoContactException
import com.dortedex.acs.requests.error.AcsUnauthorizedException
import com.dortedex.acs.requests.error.AcsWrongPortException
import java.net.MalformedURLException
import org.json.JSONObject

class UploadRecording(jsonClient: JsonClient, system: System, cameraId: String) :
    BaseAcsRequest(jsonClient, system) {
    /**
     * The camera id is inserted into the query string as given, without URL encoding.
     */
    val API_URL_UPLOAD_RECORDING =
        "Acs/Streaming/Video/Import/File?cameraid=$cameraId"

    /**
     * The request has no JSON body, only the URL and Basic-auth headers; the file comes in
     * separately through executeUploadRequest.
     */
    override fun createRequest(): JsonRequest =
        JsonRequest.createPostRequest(
            createUrl(API_URL_UPLOAD_RECORDING),
            createHeaderPropertiesWithBasicAuth()
        )

    @Throws(
        AcsBadRequestException::class,
        AcsCancelException::class,
        AcsCertificateException::class,
        AcsNoContactException::class,
        AcsUnauthorizedException::class,
        AcsWrongPortException::class,
        MalformedURLException::class
    )
    fun executeUploadRequest(fileUri: Uri, fileType: String, contentResolver: ContentResolver) {
        sendUploadRequest(createRequest(), fileUri, fileType, contentResolver)
    }

    /**
     * Returns null for every response, so callers get no parsed result from an upload.
     */
    override fun parseResponse(response: JSONObject?): Any? {
        return null
    }
}
