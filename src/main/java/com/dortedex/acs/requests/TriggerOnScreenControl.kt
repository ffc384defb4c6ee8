/*
 * Triggers a feature of a camera's on-screen controls through an authenticated POST and returns
 * the decoded reply. As a Callable, call() builds the body from the constructor's camera and
 * feature, sends it through the base class and parses the result. Data moves from serializable
 * Kotlin classes to org.json for sending, then back to text for decoding.
 */
package com.dortedex.acs.requests

import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.OSCFeature
import java.net.MalformedURLException
import java.util.concurrent.Callable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.json.JSONObject

class TriggerOnScreenControl (jsonClient: JsonClient, system: com.dortedex.acs.data.System, val camera: Camera, private val oscFeature: OSCFeature) : BaseAcsRequest(jsonClient, system), Callable<TriggerOnScreenControl.OscTriggerResponse> {

    // API DEFINITION.
    private val API_TRIGGER_ON_SCREEN_CONTROL = "Acs/Api/OnScreenControlsFacade/TriggerOnScreenControl"


    override fun call(): OscTriggerResponse {
        val response = sendRequest(this.createRequest())
        return parseResponse(response)
    }

    @Throws(MalformedURLException::class)
    override
    fun createRequest(): JsonRequest {

        return JsonRequest.createPostRequest(buildTriggerOscRequest(), createUrl(API_TRIGGER_ON_SCREEN_CONTROL), createHeaderPropertiesWithBasicAuth())
    }

    /**
     * The reply is turned back into a string so kotlinx can decode it; none of the four fields has
     * a default, so a reply missing any of them makes decoding throw.
     */
    override fun parseResponse(response: JSONObject): OscTriggerResponse {
        return Json.parse(OscTriggerResponse.serializer(), response.toString())
    }

    /**
     * Stringifies then re-parses into org.json, giving a body shaped like
     * {"cameraId":{"Id":...},"triggeredFeature":...}, since only Id is renamed.
     */
    private fun buildTriggerOscRequest(): JSONObject {
        val oscCameraId = OscCameraId(camera.cameraId)
        val triggerOscRequest = OscTriggerRequest(oscCameraId, oscFeature)
        val jsonString = Json.stringify(OscTriggerRequest.serializer(), triggerOscRequest)
        return JSONObject(jsonString)
    }

    @Serializable
    private data class OscCameraId(@SerialName("Id") val id: String)

    @Serializable
    private data class OscTriggerRequest(val cameraId: OscCameraId,
                                        val triggeredFeature: OSCFeature)

    @Serializable
    data class OscTriggerResponse(@SerialName("IsResponse")
									val isResponse: Boolean,
                                    @SerialName("VmsHint")
                                        val vmsHint: Int,
                                    @SerialName("Type")
                                        val type: Int,
                                    @SerialName("Value")
									    val value: String)
}
