/*
 * Triggers one on-screen control feature on a camera through the ACS JSON API and returns the
 * decoded reply. call() builds a POST body from the camera id and feature, sends it to the trigger
 * endpoint with basic-auth headers, and decodes the reply. Request and response are serializable
 * classes, converted to and from JSONObject through their string form.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import com.dortedex.acs.helpers.JsonSerializationHelper
import com.dortedex.lib.log.AxisLog
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import java.util.concurrent.Callable

class TriggerOnScreenControl(
    jsonClient: JsonClient,
    system: com.dortedex.acs.data.System,
    val camera: Camera,
    private val oscFeature: OSCFeature
) : BaseAcsRequest(jsonClient, system), Callable<TriggerOnScreenControl.OscTriggerResponse> {

    private companion object {
        const val API_TRIGGER_ON_SCREEN_CONTROL =
            "Acs/Api/OnScreenControlsFacade/TriggerOnScreenControl"
    }

    /**
     * The order matters: parseResponse decodes the reply to the request built first, and any
     * exception from sending or decoding reaches the caller.
     */
    override fun call(): OscTriggerResponse {
        val request = createRequest()
        AxisLog.d("Trying to trigger OSC: $request")
        val response = sendRequest(request)
        return parseResponse(response)
    }

    override fun createRequest(): JsonRequest {
        return JsonRequest.createPostRequest(
            buildTriggerOscRequest(),
            createUrl(API_TRIGGER_ON_SCREEN_CONTROL),
            createHeaderPropertiesWithBasicAuth()
        )
    }

    override fun parseResponse(response: JSONObject): OscTriggerResponse {
        AxisLog.d("OSC trigger response: $response")
        return JsonSerializationHelper.json.decodeFromString(OscTriggerResponse.serializer(), response.toString())
    }

    /**
     * Encodes with the shared json instance, then reparses the string into a JSONObject because
     * JsonRequest takes org.json objects; the camera id is nested as an object under its Id key.
     */
    private fun buildTriggerOscRequest(): JSONObject {
        return JsonSerializationHelper.json.encodeToString(
            OscTriggerRequest.serializer(),
            OscTriggerRequest(
                cameraId = OscCameraId(camera.cameraId),
                triggeredFeature = oscFeature
            )
        ).let { JSONObject(it) }
    }

    @Serializable
    private data class OscTriggerRequest(
        val cameraId: OscCameraId,
        val triggeredFeature: OSCFeature
    )

    @Serializable
    private data class OscCameraId(@SerialName("Id") val id: String)

    /**
     * A reply without a Value key decodes with Value set to an empty string, while the other three
     * keys must be present.
     */
    @Serializable
    data class OscTriggerResponse(
        @SerialName("IsResponse") val isResponse: Boolean,
        @SerialName("VmsHint") val vmsHint: Int,
        @SerialName("Type") val type: Int,
        @SerialName("Value") val value: String = ""
    )
}
