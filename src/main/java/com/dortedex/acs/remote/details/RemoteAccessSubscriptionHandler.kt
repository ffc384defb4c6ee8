/*
 * Builds and sends authorized GET requests to a given host, one for the remote access subscription
 * and one for the signed-in account, and each returns the JSON body from JsonClient. Each URL is
 * the host joined with a fixed path. Its headers carry an Authorization value from the
 * OauthHeaderHelper, made for that URL and method, plus a fixed API key header.
 */
package com.dortedex.acs.remote.details

import android.net.Uri
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.JsonClient
import com.dortedex.lib.remoteaccess.accws.JsonRequest
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject

class RemoteAccessSubscriptionHandler(
    private val oauthHeaderHelper: OauthHeaderHelper,
    private val jsonClient: JsonClient = JsonClient(CONNECTION_TIMEOUT_MILLIS, CONNECTION_TIMEOUT_MILLIS)
) {
    fun getRemoteSubscription(host: String): JSONObject {
        val response = jsonClient.sendRequest(createGetRemoteSubscriptionRequest(host))
        AxisLog.d("Remote subscription response: $response")
        return response
    }

    /** The signed-in account (its email, first and last name), fetched from the same host the same way. */
    fun getAccount(host: String): JSONObject = jsonClient.sendRequest(createGetRemoteSubscriptionRequest(host, ACCOUNT_PATH))

    @Throws(MalformedURLException::class)
    private fun createGetRemoteSubscriptionRequest(host: String, path: String = ACS_REMOTE_SUBSCRIPTION_PATH): JsonRequest {
        val headers: MutableMap<String, String> = HashMap()
        val url = createUrl(host, path)
        // The header is computed after the URL is final, from its string form, so the
        // Authorization value is derived from the same URL the request goes to.
        headers["Authorization"] = oauthHeaderHelper.generateAuthorization(url.toString(), HTTP_METHOD_GET)
        headers[API_KEY_KEY] = API_KEY_VALUE
        return JsonRequest.createGetRequest(url, headers)
    }

    @Throws(MalformedURLException::class)
    private fun createUrl(hostIncludingProtocol: String, path: String): URL {
        return URL(
            Uri.parse(hostIncludingProtocol)
                .buildUpon()
                .appendEncodedPath(path)
                .build()
                .toString()
        )
    }

    companion object {
        private const val API_KEY_KEY = "x-apikey"
        private const val ACS_REMOTE_SUBSCRIPTION_PATH = "subscriptions/acsremoteaccess"
        private const val ACCOUNT_PATH = "users/me"
        private const val HTTP_METHOD_GET = "GET"
        private const val CONNECTION_TIMEOUT_MILLIS = 10_000
        private const val API_KEY_VALUE = "YOUR_API_KEY"
    }
}
