/*
 * Retrofit interface for the server's HTTP API, where each method maps to one endpoint. Retrofit
 * serializes @Body objects and parses responses into the model types. Suspend methods throw on
 * failure instead of returning a Call. Paths without a leading slash resolve against the base URL,
 * so its path segments are kept.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.acsapi.model.actionbutton.GetActionButtonModel
import com.dortedex.acs.acsapi.model.actionbutton.SetActionButtonModel
import com.dortedex.acs.acsapi.model.camera.CameraCapabilitiesModel
import com.dortedex.acs.acsapi.model.camera.CameraListModel
import com.dortedex.acs.acsapi.model.events.EventsModel
import com.dortedex.acs.acsapi.model.events.EventsSessionModel
import com.dortedex.acs.acsapi.model.media.RecordingsModel
import com.dortedex.acs.acsapi.model.media.SnapshotModel
import com.dortedex.acs.acsapi.model.onscreencontrols.OnScreenControlsModel
import com.dortedex.acs.acsapi.model.onscreencontrols.TriggerOnScreenControlModel
import com.dortedex.acs.acsapi.model.ptz.PtzPresetModel
import com.dortedex.acs.acsapi.model.secureentry.DoorLockStateModel
import com.dortedex.acs.acsapi.model.system.ApiVersionModel
import com.dortedex.acs.acsapi.model.system.NbrOfCamerasModel
import com.dortedex.acs.acsapi.model.system.ServerCertificateModel
import com.dortedex.acs.acsapi.model.system.ServerConfigurationModel
import com.dortedex.acs.acsapi.model.system.SystemModel
import com.dortedex.acs.acsapi.model.views.ViewsModel
import com.dortedex.acs.acsapi.requests.actionbutton.GetActionButtonsBody
import com.dortedex.acs.acsapi.requests.actionbutton.SetActionButtonBody
import com.dortedex.acs.acsapi.requests.camera.CameraCapabilitiesBody
import com.dortedex.acs.acsapi.requests.camera.CameraListBody
import com.dortedex.acs.acsapi.requests.events.EventsBody
import com.dortedex.acs.acsapi.requests.events.EventsSessionBody
import com.dortedex.acs.acsapi.requests.media.RecordingsBody
import com.dortedex.acs.acsapi.requests.media.SnapshotBody
import com.dortedex.acs.acsapi.requests.onscreencontrols.OnScreenControlsBody
import com.dortedex.acs.acsapi.requests.onscreencontrols.TriggerOnScreenControlBody
import com.dortedex.acs.acsapi.requests.ptz.GoToPresetBody
import com.dortedex.acs.acsapi.requests.ptz.GoToPresetIdBody
import com.dortedex.acs.acsapi.requests.ptz.PtzCenterBody
import com.dortedex.acs.acsapi.requests.ptz.PtzPresetsBody
import com.dortedex.acs.acsapi.requests.ptz.PtzZoomBody
import com.dortedex.acs.acsapi.requests.secureentry.DoorLockStateBody
import com.dortedex.acs.acsapi.requests.secureentry.SetDoorLockStateBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AcsApi {

    @POST("Acs/Api/SystemFacade/GetSystem")
    suspend fun getSystem(): SystemModel

    /**
     * This is the only facade endpoint read with GET, and its result carries the server's
     * certificate authority.
     */
    @GET("Acs/Api/CertificateFacade/GetAcsApiCertificateAuthority")
    suspend fun getCertificateAuthority(): ServerCertificateModel

    @POST("Acs/Api/ServerConfigurationFacade/GetServerConfiguration")
    suspend fun getServerConfiguration(): ServerConfigurationModel

    @POST("Acs/Api/VersionFacade/GetApiVersion")
    suspend fun getApiVersion(): ApiVersionModel

    @POST("Acs/Api/ViewFacade/GetViews")
    suspend fun getViews(): ViewsModel

    @POST("Acs/Api/CameraFacade/GetCameraCapabilities")
    suspend fun getCameraCapabilities(@Body body: CameraCapabilitiesBody): CameraCapabilitiesModel

    @POST("Acs/Api/OnScreenControlsFacade/GetOnScreenControls")
    suspend fun getOnScreenControls(@Body body: OnScreenControlsBody): OnScreenControlsModel

    @POST("Acs/Api/OnScreenControlsFacade/TriggerOnScreenControl")
    suspend fun triggerOnScreenControl(@Body body: TriggerOnScreenControlBody): TriggerOnScreenControlModel

    @POST("Acs/Api/RecordingFacade/GetRecordings")
    suspend fun getRecordings(@Body body: RecordingsBody): RecordingsModel

    /**
     * Same endpoint as getSnapshots, but returned as a Call so it can be executed synchronously or
     * queued with a callback outside a coroutine.
     */
    @POST("Acs/Api/RecordingSnapshotFacade/GetSnapshots")
    fun getSnapshotsCall(@Body snapshotBody: SnapshotBody): Call<List<SnapshotModel>>

    @POST("Acs/Api/RecordingSnapshotFacade/GetSnapshots")
    suspend fun getSnapshots(@Body snapshotBody: SnapshotBody): List<SnapshotModel>

    @POST("Acs/Api/ActionButtonFacade/GetActionButtons")
    suspend fun getActionButtons(@Body body: GetActionButtonsBody): GetActionButtonModel

    @POST("Acs/Api/ActionButtonFacade/SetActionButton")
    suspend fun setActionButton(@Body setActionButtonBody: SetActionButtonBody): SetActionButtonModel

    @Streaming
    @GET
    suspend fun getStreamingFile(@Url url: String): ResponseBody

    /**
     * These fixed headers go on every audio upload, with the camera id sent as the camera query
     * parameter and the body streamed as the RequestBody writes it.
     */
    @Headers(
        "Content-Type: audio/axis-mulaw-128",
        "Connection: Keep-Alive",
        "Cache-Control: no-cache",
        "Transfer-Encoding: chunked"
    )
    @POST("Acs/Streaming/TransmitAudio/Raw/")
    suspend fun transmitAudio(@Query("camera") cameraId: String, @Body audioStream: RequestBody)

    @POST("Acs/Api/CameraListFacade/GetCameraList")
    suspend fun getCameraList(@Body body: CameraListBody): CameraListModel

    @POST("Acs/Api/CameraListFacade/GetNumberOfCameras")
    suspend fun getNumberOfCameras(): NbrOfCamerasModel

    /**
     * The leading slash here and on getEvents makes Retrofit resolve the path against the host
     * root, which drops any path segment of the base URL, unlike the other endpoints.
     */
    @POST("/Acs/Api/EventSubscriptionFacade/GetEventsSession")
    suspend fun getEventsSession(@Body body: EventsSessionBody): EventsSessionModel

    @POST("/Acs/Api/EventSubscriptionFacade/GetEvents")
    suspend fun getEvents(@Body body: EventsBody): List<EventsModel>

    /**
     * Returns bare strings, while getPtzPresets calls a separate endpoint with the same body type
     * and returns PtzPresetModel objects.
     */
    @POST("Acs/Api/PtzFacade/GetPresets")
    suspend fun getPresets(@Body body: PtzPresetsBody): List<String>

    @POST("Acs/Api/PtzFacade/GetPtzPresets")
    suspend fun getPtzPresets(@Body body: PtzPresetsBody): List<PtzPresetModel>

    /**
     * Unit-returning calls like this one and the zoom and center calls ignore the response body
     * and report failure only by throwing.
     */
    @POST("Acs/Api/PtzFacade/GotoPreset")
    suspend fun goToPreset(@Body body: GoToPresetBody)

    @POST("Acs/Api/PtzFacade/GotoPresetId")
    suspend fun goToPresetId(@Body body: GoToPresetIdBody)

    @POST("Acs/Api/PtzFacade/Zoom")
    suspend fun ptzZoom(@Body body: PtzZoomBody)

    @POST("Acs/Api/PtzFacade/Center")
    suspend fun ptzCenter(@Body body: PtzCenterBody)

    /**
     * Door locks are read and operated through the server, which passes the body's Path, Method and
     * Headers on to the access-control component that the body names.
     */
    @POST("Acs/Api/ComponentFacade/SendRequest")
    suspend fun getDoorLockState(@Body body: DoorLockStateBody): DoorLockStateModel

    /**
     * Uses the same SendRequest endpoint as getDoorLockState and differs only in the body type;
     * any response is discarded.
     */
    @POST("Acs/Api/ComponentFacade/SendRequest")
    suspend fun performDoorLockAction(@Body body: SetDoorLockStateBody)
}
