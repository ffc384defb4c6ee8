/*
 * Gives coroutine callers access to the server endpoints exposed by AcsApi without blocking their
 * own thread. Most methods switch to Dispatchers.IO with withContext, call the acsApi method of
 * the same name and return its result unchanged, so any exception thrown by acsApi reaches the
 * caller. Callers build the request bodies, except for the door lock methods, which build theirs
 * from a lock id and, for actions, from an operation name derived from the enum. getSnapshotsCall
 * hands back an unexecuted Retrofit Call. usingDefaultCertificate is the only method that does not
 * go through acsApi.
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
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.navigation.views.splitview.secureentry.DoorLockAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Holds only the acsApi dependency and keeps no other state, so the methods can be called in any
 * order.
 */
class AcsApiDataSource(
    private val acsApi: AcsApi
) {

    /**
     * Runs on the caller's thread with no dispatcher switch. It returns false when
     * AcsApiServiceImpl yields null for the system. Otherwise it returns whatever
     * checkIfDefaultCert reports for that certificate.
     */
    fun usingDefaultCertificate(system: SystemInfo):Boolean{
        return with(AcsApiServiceImpl.getAcsApiEntityCertificate(system)) {
            this?.checkIfDefaultCert() ?: false
        }
    }

    suspend fun getNumberOfCameras(): NbrOfCamerasModel {
        // The withContext block's value, the acsApi result, is the method's return value. The same
        // pattern repeats in every suspend method below.
        return withContext(Dispatchers.IO) {
            acsApi.getNumberOfCameras()
        }
    }

    suspend fun getApiVersion(): ApiVersionModel {
        return withContext(Dispatchers.IO) {
            acsApi.getApiVersion()
        }
    }

    suspend fun getSystem(): SystemModel {
        return withContext(Dispatchers.IO) {
            acsApi.getSystem()
        }
    }

    suspend fun getServerConfiguration(): ServerConfigurationModel {
        return withContext(Dispatchers.IO) {
            acsApi.getServerConfiguration()
        }
    }

    suspend fun getCertificateAuthority(): ServerCertificateModel {
        return withContext(Dispatchers.IO) {
            acsApi.getCertificateAuthority()
        }
    }

    suspend fun getCameraCapabilities(cameraCapabilitiesBody: CameraCapabilitiesBody): CameraCapabilitiesModel {
        return withContext(Dispatchers.IO) {
            acsApi.getCameraCapabilities(cameraCapabilitiesBody)
        }
    }

    suspend fun getCameraList(cameraListBody: CameraListBody): CameraListModel {
        return withContext(Dispatchers.IO) {
            acsApi.getCameraList(cameraListBody)
        }
    }

    /**
     * The list comes back exactly as acsApi produced it, with no filtering or sorting.
     */
    suspend fun getEvents(eventsBody: EventsBody): List<EventsModel> {
        return withContext(Dispatchers.IO) {
            acsApi.getEvents(eventsBody)
        }
    }

    suspend fun getEventsSession(eventsSessionBody: EventsSessionBody): EventsSessionModel {
        return withContext(Dispatchers.IO) {
            acsApi.getEventsSession(eventsSessionBody)
        }
    }

    /**
     * Returns preset models. getPresets below takes the same body type but returns plain strings.
     */
    suspend fun getPtzPresets(ptzPresetsBody: PtzPresetsBody): List<PtzPresetModel> {
        return withContext(Dispatchers.IO) {
            acsApi.getPtzPresets(ptzPresetsBody)
        }
    }

    suspend fun goToPresetId(goToPresetIdBody: GoToPresetIdBody) {
        // Returning withContext here yields Unit, because the acsApi call produces no value the
        // caller sees. The PTZ commands below follow the same pattern.
        return withContext(Dispatchers.IO) {
            acsApi.goToPresetId(goToPresetIdBody)
        }
    }

    suspend fun ptzZoom(ptzZoomBody: PtzZoomBody) {
        return withContext(Dispatchers.IO) {
            acsApi.ptzZoom(ptzZoomBody)
        }
    }

    suspend fun ptzCenter(ptzCenterBody: PtzCenterBody) {
        return withContext(Dispatchers.IO) {
            acsApi.ptzCenter(ptzCenterBody)
        }
    }

    /**
     * Same PtzPresetsBody input as getPtzPresets, but a different acsApi endpoint with a
     * List<String> result.
     */
    suspend fun getPresets(ptzPresetsBody: PtzPresetsBody): List<String> {
        return withContext(Dispatchers.IO) {
            acsApi.getPresets(ptzPresetsBody)
        }
    }

    suspend fun goToPreset(goToPresetBody: GoToPresetBody) {
        return withContext(Dispatchers.IO) {
            acsApi.goToPreset(goToPresetBody)
        }
    }

    suspend fun getActionButtons(getActionButtonsBody: GetActionButtonsBody): GetActionButtonModel {
        return withContext(Dispatchers.IO) {
            acsApi.getActionButtons(getActionButtonsBody)
        }
    }

    /**
     * Returns the server's SetActionButtonModel so the caller can inspect the outcome of the
     * change.
     */
    suspend fun setActionButton(setActionButtonBody: SetActionButtonBody): SetActionButtonModel {
        return withContext(Dispatchers.IO) {
            acsApi.setActionButton(setActionButtonBody)
        }
    }

    suspend fun getOnScreenControls(onScreenControlsBody: OnScreenControlsBody): OnScreenControlsModel {
        return withContext(Dispatchers.IO) {
            acsApi.getOnScreenControls(onScreenControlsBody)
        }
    }

    /**
     * Like setActionButton, this returns a model describing the outcome rather than Unit.
     */
    suspend fun triggerOnScreenControl(triggerOnScreenControlBody: TriggerOnScreenControlBody): TriggerOnScreenControlModel {
        return withContext(Dispatchers.IO) {
            acsApi.triggerOnScreenControl(triggerOnScreenControlBody)
        }
    }

    suspend fun getViews(): ViewsModel {
        return withContext(Dispatchers.IO) {
            acsApi.getViews()
        }
    }

    suspend fun getRecordings(recordingsBody: RecordingsBody): RecordingsModel {
        return withContext(Dispatchers.IO) {
            acsApi.getRecordings(recordingsBody)
        }
    }

    suspend fun getDoorLockState(doorLockId: String): DoorLockStateModel {
        return withContext(Dispatchers.IO) {
            // The caller passes only the id. The request path comes from
            // DoorLockStateBody.getPath, so path format changes belong there.
            acsApi.getDoorLockState(DoorLockStateBody(DoorLockStateBody.getPath(doorLockId)))
        }
    }

    /**
     * The action goes into the operation path in lower camel case, e.g. GRANT_ACCESS as grantAccess.
     */
    suspend fun performDoorLockAction(doorLockId: String, action: DoorLockAction) {
        // This is pure string work, so it runs before the switch to IO. Kotlin's lowercase() is
        // locale-invariant. A one-word name such as LOCK becomes lock. For A__B, the doubled
        // underscore yields an empty part that replaceFirstChar leaves empty, giving aB.
        val operation = action.name.lowercase().split('_')
            .mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercase() } }
            .joinToString("")
        // Whatever acsApi returns is not passed on, so the method ends once the request completes
        // or throws.
        withContext(Dispatchers.IO) {
            acsApi.performDoorLockAction(SetDoorLockStateBody(SetDoorLockStateBody.getPath(doorLockId, operation)))
        }
    }

    suspend fun getSnapshots(snapshotBody: SnapshotBody): List<SnapshotModel> {
        return withContext(Dispatchers.IO) {
            acsApi.getSnapshots(snapshotBody)
        }
    }

    /**
     * This is not a suspend function and does no dispatcher switch. The returned Retrofit Call has
     * not run yet: the caller must execute or enqueue it, and a Call can only be executed once.
     */
    fun getSnapshotsCall(snapshotBody: SnapshotBody) : Call<List<SnapshotModel>> {
        return acsApi.getSnapshotsCall(snapshotBody)
    }

    /**
     * The cameraId goes to acsApi separately rather than inside a body object. The RequestBody is
     * forwarded unchanged and is consumed by the request.
     */
    suspend fun transmitAudio(cameraId: String, audioStreamBody: RequestBody) {
        withContext(Dispatchers.IO) {
            acsApi.transmitAudio(cameraId, audioStreamBody)
        }
    }

    /**
     * The OkHttp ResponseBody comes back still open and holds connection resources until closed.
     * The caller that reads the stream must close it.
     */
    suspend fun getStreamingFile(fileUri: String) : ResponseBody {
        return withContext(Dispatchers.IO) {
            acsApi.getStreamingFile(fileUri)
        }
    }

}
