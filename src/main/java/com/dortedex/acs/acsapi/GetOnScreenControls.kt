/*
 * Requests the server's on-screen controls for a list of cameras and decodes the reply into an
 * OSCObject. call first compares the server version with 2.1. It then has createRequest build a
 * POST with basic-auth headers and a JSON body of camera ids plus a fixed locale. sendRequest
 * sends it, and parseResponse decodes the returned JSONObject with the shared serialization
 * settings.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCObject
import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import java.net.MalformedURLException
import java.util.concurrent.Callable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

class GetOnScreenControls(jsonClient: JsonClient, system: System, val cameras: ArrayList<Camera>): BaseAcsRequest(jsonClient, system), Callable<OSCObject?>
{
    /**
     * The SerialName annotation writes each id under the key "Id" in the request body.
     */
    @Serializable
    private data class OnScreenControlCameraId(
        @SerialName("Id") val id: String)
    @Serializable
    private data class OnScreenControlRequest(val cameraIds: List<OnScreenControlCameraId>, val locale: String)

    override fun call(): OSCObject?
    {
        val current = system.version
        val needed = ON_SCREEN_CONTROL_REQUIRE_API_VERSION
        /**
         * On a server older than 2.1, for example 2.0, this returns null without sending any
         * request.
         */
        if (!current.isGreaterThanOrEqual(needed))
        {
            AxisLog.d("Get on screen controls API not available for server ${system.version}, need ${needed}")
            return null
        }

        return sendRequest(createRequest()).let { parseResponse(it) }

    }

    @Throws(MalformedURLException::class)
    override fun createRequest(): JsonRequest
    {
        return JsonRequest.createPostRequest(buildGetOscRequest(),
        createUrl(API_URL_GET_ON_SCREEN_CONTROLS), createHeaderPropertiesWithBasicAuth())
    }

    override fun parseResponse(response: JSONObject): OSCObject?
    {
        AxisLog.v("OSC response: $response")
        // Decoding goes through a string copy of the JSONObject, and a body that does not match
        // OSCObject makes the decode throw instead of returning null.
        return JsonSerializationHelper.json.decodeFromString(OSCObject.serializer(), response.toString())
    }

    private fun buildGetOscRequest(): JSONObject
    {
        // First step is to build the request
        val cameraIds = mutableListOf<OnScreenControlCameraId>()
        // Ids keep the order of the cameras list, and an empty list still sends a request with an
        // empty id array.
        for (camera in cameras)
        {
            cameraIds.add(OnScreenControlCameraId(camera.cameraId))
        }
        val request = OnScreenControlRequest(cameraIds, LOCALE)
        // The data class is encoded to a string and reparsed into a JSONObject, because
        // createPostRequest takes a JSONObject.
        return JSONObject(JsonSerializationHelper.json.encodeToString(OnScreenControlRequest.serializer(), request))
    }

    private companion object
    {
        const val API_URL_GET_ON_SCREEN_CONTROLS: String = "Acs/Api/OnScreenControlsFacade/GetOnScreenControls"
        const val LOCALE: String = "en-us"
        val ON_SCREEN_CONTROL_REQUIRE_API_VERSION: Version = Version(2, 1)
    }
}
