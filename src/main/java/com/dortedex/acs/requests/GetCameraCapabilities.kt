/*
 * Fetches one page of per-camera capabilities (speaker, PTZ and optional dewarp) from a system's
 * server. call first handles systems with no cameras or a version below 1.1 by returning an empty
 * list without contacting the server. Otherwise createRequest picks the endpoint by server version
 * and posts the startIndex/nbrOfElementsToBeFetched range with basic auth. parseResponse then
 * converts each entry of the Capabilities array through parseCapabilities, keeping the server's
 * order.
 */
package com.dortedex.acs.requests

import com.dortedex.acs.data.CameraCapabilities
import com.dortedex.acs.data.DewarpCapability
import com.dortedex.acs.data.System
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.data.DewarpInfo
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Callable
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

class GetCameraCapabilities(jsonClient: JsonClient,
                              system: System?,
                              private val startIndex: Int,
                              private val nbrOfElementsToBeFetched: Int) : BaseAcsRequest(jsonClient, system), Callable<List<CameraCapabilities>> {

    companion object {
        const val API_URL_GET_CAMERA_CAPABILITIES = "Acs/Api/CameraFacade/GetCameraCapabilities"
        const val API_URL_GET_PTZ_CAPABILITIES = "Acs/Api/PtzFacade/GetPtzCapabilities"
        const val RESPONSE_CAPABILITIES = "Capabilities"
        const val RESPONSE_ID = "Id"
        const val RESPONSE_CAMERA = "Camera"
        const val RESPONSE_HAS_SPEAKER = "HasSpeaker"
        const val RESPONSE_HAS_PTZ = "HasPtz"
        const val RESPONSE_DEWARP_CAPABILITY = "DewarpCapability"
        /**
         * Below 1.1 no capability request is made; from 1.1 up to but not including 1.5 the PTZ
         * endpoint is used, and from 1.5 on the camera endpoint.
         */
        val CAMERA_PTZ_REQUIRE_API_VERSION = Version(1, 1)
        val CAMERA_CAPABILITIES_API_VERSION = Version(1, 5)
        val CAMERA_HAS_SPEAKER_API_VERSION = Version(1, 8)

    }

    @Throws(Exception::class)
    override fun call(): List<CameraCapabilities> {
        // Checked before the version, so a system without cameras gets an empty list with no
        // request and no log line.
        if (system.nbrOfCameras == 0) {
            return ArrayList(0)
        } else if (!system.version.isGreaterThanOrEqual(CAMERA_PTZ_REQUIRE_API_VERSION)) {
            AxisLog.d("Camera Capabilities API not available for server "  + system.version +
                    ", need " + CAMERA_CAPABILITIES_API_VERSION + " or " + CAMERA_PTZ_REQUIRE_API_VERSION + " for PTZ capabilities")
            return Collections.emptyList()
        }

        val response: JSONObject = sendRequest(createRequest())
        AxisLog.d("Camera capabilities response: $response")
        return parseResponse(response)

    }

    override fun createRequest(): JsonRequest {

        // A server at 1.3, for example, gets the PtzFacade path, and one at 1.5 or 1.6 gets the
        // CameraFacade path; call has already excluded versions below 1.1.
        val urlGetCapabilitiesUrl =
                if (system.version.isGreaterThanOrEqual(CAMERA_CAPABILITIES_API_VERSION)) {
                                    API_URL_GET_CAMERA_CAPABILITIES
                } else {
                                    API_URL_GET_PTZ_CAPABILITIES
                }
        AxisLog.d("Getting the capabilities from server path: $urlGetCapabilitiesUrl")

        return  JsonRequest.createPostRequest(
                buildCameraListRange(startIndex, nbrOfElementsToBeFetched),
                createUrl(urlGetCapabilitiesUrl),
                createHeaderPropertiesWithBasicAuth())
    }


    override fun parseResponse(response: JSONObject): List<CameraCapabilities> {
        // getJSONArray throws if Capabilities is missing, and call does not catch it, so no
        // partial list is returned.
        val cameraCapabilitiesObjects: JSONArray = response.getJSONArray(RESPONSE_CAPABILITIES)
        val cameraCapabilities = ArrayList<CameraCapabilities>()

        for (i in 0 until cameraCapabilitiesObjects.length()) {
            val cameraCapabilityObject = cameraCapabilitiesObjects.getJSONObject(i)
            val capability = parseCapabilities(cameraCapabilityObject)

            capability.hasSpeaker
            capability.hasPtz
            cameraCapabilities.add(capability)
        }
        return cameraCapabilities
    }

    private fun parseCapabilities(cameraCapabilitiesObject: JSONObject): CameraCapabilities {
        val cameraObject = cameraCapabilitiesObject.getJSONObject(RESPONSE_CAMERA)
        // A missing Camera object or Id throws, failing the whole page rather than skipping one
        // camera.
        val id = cameraObject.getString(RESPONSE_ID)

        // optBoolean reads an absent key as false, so a response that omits HasSpeaker or HasPtz
        // reports the camera as lacking that feature.
        val hasSpeaker = cameraCapabilitiesObject.optBoolean(RESPONSE_HAS_SPEAKER)
        val hasPtz = cameraCapabilitiesObject.optBoolean(RESPONSE_HAS_PTZ)
        val dewarpCapabilityObject = cameraCapabilitiesObject.optJSONObject(RESPONSE_DEWARP_CAPABILITY)

        // Without a DewarpCapability key the camera gets no dewarp entry. When the key is present,
        // the object is turned back into text and decoded with the non-strict parser, which
        // accepts keys that DewarpInfo does not declare.
        val dewarpCapability =
                if (dewarpCapabilityObject != null) {
                    DewarpCapability(cameraId = id,
                        dewarpInfo = Json.nonstrict.parse<DewarpInfo>(DewarpInfo.serializer(), dewarpCapabilityObject.toString()))
                } else {
                    null
                }

        AxisLog.d("Camera capabilities parsed for camera id: $id \n" +
                "Has speaker: $hasSpeaker" +
                "Has ptz: $hasPtz" +
                "Has dewarp: ${dewarpCapability != null}")

        return CameraCapabilities(id, hasSpeaker, hasPtz, dewarpCapability)
    }

}
