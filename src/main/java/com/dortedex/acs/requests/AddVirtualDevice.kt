/*
 * Creates a virtual camera on the system's server: call builds a basic-auth POST to the
 * AddVirtualCamera endpoint with the body {"name": deviceId}, sends it through the inherited
 * sendRequest, and returns the response's "Id" field.
 */
package com.dortedex.acs.requests

import com.dortedex.acs.data.System
import org.json.JSONObject
import java.util.concurrent.Callable

class AddVirtualDevice(jsonClient: JsonClient, system: System, val deviceId: String)
    : BaseAcsRequest(jsonClient, system), Callable<String> {

    val API_URL_ADD_VIRTUAL_CAMERA = "Acs/Api/VirtualCameraFacade/AddVirtualCamera"
    val RESPONSE_ID = "Id"
    val REQUEST_NAME = "name"

    override fun call(): String? {
        return parseResponse(sendRequest(createRequest()))
    }

    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(
                buildDeviceNameBody(),
                createUrl(API_URL_ADD_VIRTUAL_CAMERA),
                createHeaderPropertiesWithBasicAuth())
    }

    override fun parseResponse(response: JSONObject): String {
        // optString falls back to a default instead of throwing when Id is absent.
        return response.optString(RESPONSE_ID)
    }

    private fun buildDeviceNameBody(): JSONObject = JSONObject().apply {
        put(REQUEST_NAME, deviceId)
    }
}
