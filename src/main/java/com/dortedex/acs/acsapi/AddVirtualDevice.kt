/*
 * Asks the ACS server to add a virtual camera and returns the Id the server gives back. call()
 * builds a POST with a JSON body through createRequest, sends it with the inherited sendRequest,
 * and then reads the reply in parseResponse. The URL and basic-auth headers come from the base
 * class helpers. As a Callable it can be handed to an executor, and any declared exception reaches
 * the caller of call().
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.acsapi.error.AcsBadRequestException
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.acsapi.error.AcsNoContactException
import com.dortedex.acs.acsapi.error.AcsServerResponseException
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException
import com.dortedex.acs.acsapi.error.AcsWrongPortException
import com.dortedex.acs.data.SystemInfo
import org.json.JSONObject
import java.net.MalformedURLException
import java.util.concurrent.Callable

internal class AddVirtualDevice(jsonClient: JsonClient, system: SystemInfo,
                                val deviceId: String): BaseAcsRequest(jsonClient, system), Callable<String> {

    companion object {
        private const val API_URL_ADD_VIRTUAL_CAMERA = "Acs/Api/VirtualCameraFacade/AddVirtualCamera"

        private const val REQUEST_NAME = "name"

        private const val RESPONSE_ID = "Id"
    }

    @Throws(AcsBadRequestException::class, AcsCertificateException::class, AcsNoContactException::class,
        AcsServerResponseException::class, AcsUnauthorizedException::class, AcsWrongPortException::class,
        MalformedURLException::class)
    override fun call(): String {
        // createRequest runs first, so a bad server address fails with MalformedURLException
        // before any request is sent.
        val virtualDeviceResponse = sendRequest(createRequest())
        return parseResponse(virtualDeviceResponse)
    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(buildDeviceNameBody(),
            createUrl(API_URL_ADD_VIRTUAL_CAMERA),
            createHeaderPropertiesWithBasicAuth())
    }

    override fun parseResponse(response: JSONObject): String {
        // optString returns an empty string instead of throwing when the reply has no Id field.
        return response.optString(RESPONSE_ID)
    }

    private fun buildDeviceNameBody(): JSONObject {
        val bodyJson = JSONObject()
        // The deviceId value is sent under the name key and is the body's only field, for example
        // {"name":"cam1"} for deviceId "cam1".
        bodyJson.put(REQUEST_NAME, deviceId)
        return bodyJson
    }
}
