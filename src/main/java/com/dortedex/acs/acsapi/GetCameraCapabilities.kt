/*
 * Fetches capability flags (speaker, PTZ) and optional dewarp data for one page of cameras from
 * the server and returns them as a list of CameraCapabilities. Callers run it through call(),
 * which checks the system first and then sends createRequest() through sendRequest() and
 * parseResponse(). The server version decides both whether a request is sent and which endpoint it
 * goes to. Each element of the response's "Capabilities" array is parsed on its own into one
 * CameraCapabilities, in array order.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.CameraCapabilities
import com.dortedex.acs.data.DewarpCapability
import com.dortedex.acs.data.System
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.data.DewarpInfo
import java.util.Collections
import java.util.concurrent.Callable
import kotlinx.serialization.decodeFromString
import org.json.JSONObject

/**
 * Fetches the capabilities of the cameras.
 */
internal class GetCameraCapabilities(
    jsonClient: JsonClient,
    system: System?,
    private val startIndex: Int,
    private val nbrOfElementsToBeFetched: Int
) : BaseAcsRequest(jsonClient, system), Callable<List<CameraCapabilities>> {

    companion object {
        /**
         * Endpoint used on servers at or above CAMERA_CAPABILITIES_API_VERSION.
         */
        const val API_URL_GET_CAMERA_CAPABILITIES = "Acs/Api/CameraFacade/GetCameraCapabilities"

        /**
         * Fallback endpoint for servers from CAMERA_PTZ_REQUIRE_API_VERSION up to, but not
         * including, CAMERA_CAPABILITIES_API_VERSION.
         */
        const val API_URL_GET_PTZ_CAPABILITIES = "Acs/Api/PtzFacade/GetPtzCapabilities"

        const val RESPONSE_ID = "Id"
        const val RESPONSE_CAMERA = "Camera"
        const val RESPONSE_CAPABILITIES = "Capabilities"
        const val RESPONSE_DEWARP_CAPABILITY = "DewarpCapability"
        const val RESPONSE_HAS_PTZ = "HasPtz"
        const val RESPONSE_HAS_SPEAKER = "HasSpeaker"

        /*
        Minimum server version for the PTZ capabilities API, which is used on systems that
        don't support the camera capabilities API.
         */
        val CAMERA_PTZ_REQUIRE_API_VERSION = Version(1, 1)

        /**
         * From this version on, createRequest targets the camera facade instead of the PTZ facade.
         */
        val CAMERA_CAPABILITIES_API_VERSION = Version(1, 5)

        val CAMERA_HAS_SPEAKER_API_VERSION = Version(1, 8)
    }

    override fun call(): List<CameraCapabilities> {
        // A system with no cameras gets an empty list without any network request.
        if (system.nbrOfCameras == 0) {
            return mutableListOf()
        }

        // Servers below 1.1 support neither endpoint, so an empty list is returned and nothing is
        // sent.
        if (!system.version.isGreaterThanOrEqual(CAMERA_PTZ_REQUIRE_API_VERSION)) {
            AxisLog.d(
                "Camera Capabilities API not available for server ${system.version}, need " +
                    "$CAMERA_CAPABILITIES_API_VERSION or $CAMERA_PTZ_REQUIRE_API_VERSION for PTZ capabilities"
            )

            return Collections.emptyList()
        }

        val response = sendRequest(createRequest())
        AxisLog.d("Camera capabilities response: $response")
        return parseResponse(response)
    }

    override fun createRequest(): JsonRequest {
        // For example, a server at 1.3 passes the 1.1 check in call() but is below 1.5, so the PTZ
        // path is used; a server at 1.6 uses the camera path.
        val requestPath = if (system.version.isGreaterThanOrEqual(CAMERA_CAPABILITIES_API_VERSION)) {
            API_URL_GET_CAMERA_CAPABILITIES
        } else {
            API_URL_GET_PTZ_CAPABILITIES
        }

        AxisLog.d("Getting the capabilities from server path: $requestPath")

        // The body limits the result to nbrOfElementsToBeFetched cameras starting at startIndex,
        // so large camera lists can be fetched page by page.
        val request = buildCameraListRange(startIndex, nbrOfElementsToBeFetched)
        return JsonRequest.createPostRequest(
            request,
            createUrl(requestPath),
            createHeaderPropertiesWithBasicAuth()
        )
    }

    override fun parseResponse(response: JSONObject): List<CameraCapabilities> {
        // getJSONArray throws a JSONException if the key is missing, so a response without
        // "Capabilities" fails the call rather than returning an empty list.
        val capabilities = response.getJSONArray(RESPONSE_CAPABILITIES)
        val listOfCapabilities = mutableListOf<CameraCapabilities>()

        for (i in 0 until capabilities.length()) {
            val cameraCapabilityObject = capabilities.getJSONObject(i)

            val capability = parseCapabilities(cameraCapabilityObject)

            capability.hasSpeaker
            capability.hasPtz

            listOfCapabilities.add(capability)
        }

        return listOfCapabilities
    }

    private fun parseCapabilities(cameraCapabilitiesObject: JSONObject): CameraCapabilities {
        /*
        {
          "Capabilities": [
            {
              "Camera": {
                "Id": "1b697652-c2f5-481f-9bac-865da640816e"
              },
              "DewarpCapability": {
                "DeviceId": 1337,
                "ImageProviderId": 4,
                "SourceId": 8432,
                "MountPosition": 1,
                "ViewTypeCapabilities": [
                  {
                    "MaxTilt": 45,
                    "IncrementalTilt": true,
                    "CanPanLeft": true,
                    "CanPanRight": true,
                    "CanTiltUp": true,
                    "CanTiltDown": true,
                    "MaxZoom": 30
                  }
                ]
              },
              "HasPtz": true
            }
          ]
        }
         */
        val cameraId = cameraCapabilitiesObject.getJSONObject(RESPONSE_CAMERA).getString(RESPONSE_ID)

        // optBoolean yields false when the key is absent, so responses without this field report
        // no speaker.
        val hasSpeaker = cameraCapabilitiesObject.optBoolean(RESPONSE_HAS_SPEAKER)

        // As with the speaker flag, a missing "HasPtz" is read as false.
        val hasPtzCapabilities = cameraCapabilitiesObject.optBoolean(RESPONSE_HAS_PTZ)

        // Null when the camera has no dewarp block, which leaves dewarpCapability null.
        val capabilityObject = cameraCapabilitiesObject.optJSONObject(RESPONSE_DEWARP_CAPABILITY)

        val dewarpCapability = capabilityObject?.let {
            // The org.json object is turned back into text so kotlinx serialization can decode it;
            // a malformed block throws and aborts the whole parse.
            JsonSerializationHelper.json.decodeFromString<DewarpInfo>(capabilityObject.toString())
                .let { dewarpInfo ->
                    DewarpCapability(cameraId = cameraId, dewarpInfo = dewarpInfo)
                }
        }

        AxisLog.d("Camera capabilities parsed for camera id: $cameraId \n" +
                "Has speaker: $hasSpeaker" +
                "Has ptz: $hasPtzCapabilities" +
                "Has dewarp: ${dewarpCapability != null}")
        return CameraCapabilities(cameraId, hasSpeaker, hasPtzCapabilities, dewarpCapability)
    }
}
