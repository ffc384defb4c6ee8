/*
 * Fetches the blob JSON from the server with a signed GET. The URL is built from the given host by
 * appending the API version and the GetBlob path. That exact URL text and the GET method are then
 * passed to the OAuth helper, which produces the Authorization header. JsonClient sends the
 * request and its JSON response is returned unchanged.
 */
package com.dortedex.acs.remote

import android.net.Uri
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.JsonClient
import com.dortedex.lib.remoteaccess.accws.JsonRequest
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import java.net.URL
import org.json.JSONObject

internal class BlobRequestHandler(private val oauthHeaderHelper: OauthHeaderHelper) {
    private val jsonClient: JsonClient = JsonClient()

    companion object {
        private const val ACC_WS_API_VERSION = "1.0"
        private const val ACC_WS_ACS_BLOB_REQUEST_PATH = "Client/ACS/GetBlob"
        private const val ACC_WS_AUTHORIZATION_HEADER_FIELD_NAME = "Authorization"
        private const val HTTP_METHOD_GET = "GET"
    }

    /**
     * Makes a web request to the acc-ws server and retrieves a blob object which holds
     * remote system info.
     * @return the blob object retrieved from acc-ws server.
     */
    fun getBlob(host: String): JSONObject {
        val getBlobRequest = createGetBlobRequest(host)
        val blobResponse = jsonClient.sendRequest(getBlobRequest)
        AxisLog.d("Blob received.")
        return blobResponse
    }

    private fun createGetBlobRequest(host: String): JsonRequest {
        val headerFields: MutableMap<String, String> = HashMap()
        // The signing input is the final URL string, so the URL must be fully built before the
        // Authorization header is generated.
        val blobRequestUrl: URL = createUrl(host)
        headerFields[ACC_WS_AUTHORIZATION_HEADER_FIELD_NAME] =
            oauthHeaderHelper.generateAuthorization(
                blobRequestUrl.toString(),
                HTTP_METHOD_GET
            )

        return JsonRequest.createGetRequest(blobRequestUrl, headerFields)
    }

    private fun createUrl(hostIncludingProtocol: String): URL {
        val builder = Uri.parse(hostIncludingProtocol).buildUpon()
        // appendEncodedPath adds the segments without escaping them, so a host ending in /base
        // becomes /base/1.0/Client/ACS/GetBlob.
        val blobRequestUrl = builder
            .appendEncodedPath(ACC_WS_API_VERSION)
            .appendEncodedPath(ACC_WS_ACS_BLOB_REQUEST_PATH).build().toString()
        return URL(blobRequestUrl)
    }
}
