/*
 * Fetches on-screen control definitions for a list of cameras, but only from servers at version
 * 2.1 or later. call checks the version, then sends a basic-auth POST built from the camera ids
 * and a fixed locale, and parses the reply into an OSCObject. Older servers get no request, and
 * call logs and returns null.
 */
package com.dortedex.acs.requests

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCObject
import com.dortedex.acs.data.System
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.Callable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONObject

class GetOnScreenControls(jsonClient: JsonClient, system: System, val cameras: ArrayList<Camera>) : BaseAcsRequest(jsonClient, system), Callable<OSCObject?> {

    private val API_URL_GET_ON_SCREEN_CONTROLS = "Acs/Api/OnScreenControlsFacade/GetOnScreenControls"

    val locale = "en-us"

    /**
     * Callers must handle null here; for example, a 2.0 server is below 2.1 and gets no request.
     */
    override fun call(): OSCObject? {
        if (system.version.isGreaterThanOrEqual(ON_SCREEN_CONTROL_REQUIRE_API_VERSION)) {
            val response = sendRequest(createRequest())
            return parseResponse(response)
        }
        AxisLog.d("Get on screen controls API not available for server ${system.version}, need $ON_SCREEN_CONTROL_REQUIRE_API_VERSION")
        return null
    }

    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(buildGetOscRequest(), createUrl(API_URL_GET_ON_SCREEN_CONTROLS), createHeaderPropertiesWithBasicAuth())
    }

    /**
     * The non-strict parser accepts reply fields that OSCObject does not declare.
     */
    override fun parseResponse(response: JSONObject): OSCObject {
        return Json.nonstrict.parse(OSCObject.serializer(), response.toString())
    }

    /**
     * Each id is written as {"Id": ...} inside cameraIds, and an empty camera list sends an empty
     * array.
     */
    private fun buildGetOscRequest(): JSONObject {
        val cameraIds = cameras.map { OnScreenControlCameraId(it.cameraId) }
        val onScreenControlRequest = OnScreenControlRequest(cameraIds, locale)
        val requestBody = Json.stringify(OnScreenControlRequest.serializer(), onScreenControlRequest)
        return JSONObject(requestBody)
    }

    companion object {
        val ON_SCREEN_CONTROL_REQUIRE_API_VERSION = Version(2, 1)
    }

    @Serializable
    private data class OnScreenControlRequest(val cameraIds: List<OnScreenControlCameraId>, val locale: String)

    @Serializable
    private data class OnScreenControlCameraId(@SerialName("Id") val id: String)
}
